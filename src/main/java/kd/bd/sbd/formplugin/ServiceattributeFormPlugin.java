/*
 * Base data form plugin whose only override hands the before-close event to the base class
 * unchanged.
 */
package kd.bd.sbd.formplugin;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.form.events.BeforeClosedEvent;

public class ServiceattributeFormPlugin  extends AbstractBasePlugIn {
	
	@Override
	public void beforeClosed(BeforeClosedEvent e) {
		super.beforeClosed(e);
	}

}
