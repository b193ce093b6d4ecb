/*
 * Drives the left-hand group tree of a material list and turns the focused group into a filter on
 * the list rows. refreshNode fills the cmbstandardlst combo the first time it runs, then loads
 * tree children from bd_materialgroup; getTreeChildren does the filtering by standard, parent,
 * enable flag and org set. setFilter replaces the list's group filters with a join built by
 * genRefreshFilter. The page cache holds shared state: the chosen org (createOrg), the org set
 * (createOrgs), the org set widened by getGroupOrgId (orgs), the search position and the isOpenAll
 * flag. A new standard or a new use-org filter rebuilds the tree from a fresh root and clears the
 * search cache.
 */
package kd.bd.sbd.formplugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bd.sbd.utils.MaterialStandardUtils;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.TemplateGroupBaseDataPlugin;
import kd.bos.list.ITreeListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.TreeListModel;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/** 
 * 物料管理列表-左侧树形结构
 */
public class MaterialTreeListPlugin extends TemplateGroupBaseDataPlugin {
    /**
     * Used only to log the root node id when the tree is initialised.
     */
    private static Log logger = LogFactory.getLog(MaterialTreeListPlugin.class);

    /**
     * Sentinel id for the tree root. Child queries turn it into parent 0, and genRefreshFilter
     * adds no group condition while it is the focused node.
     */
    private static final String ROOTNODEID = "8609760E-EF83-4775-A9FF-CCDEC7C0B689"; //根节点id
    /**
     * Combo field holding the selected group standard id as a string. getSearchGroup and
     * queryUserGroup parse it with Long.valueOf, so it must hold a numeric id when they run.
     */
    private static final String PROP_STANDARDLST = "cmbstandardlst"; //低代码分类标准id
    /**
     * Node id "1" is skipped on click and gets no children.
     */
    private static final String NO_GROUP = "1";

    private static final String PROP_STANDARD = "standard";
    /**
     * Entity prefix: with "group" it names the group entity bd_materialgroup, and with
     * "groupstandard" it names the standard entity.
     */
    private static final String ENTITY_MATERIAL = "bd_material";
    private static final String ENTITY_GROUP = "group";
    private static final String ENTITY_GROUPSTANDARD ="groupstandard";
    /**
     * Appended to the material table alias to name the group-detail table in genRefreshFilter;
     * setFilter also drops any filter whose property contains it.
     */
    private static final String ENTITY_GROUPDETAIL ="groupdetail";
    private static final String PROP_PARENT = "parent";
    private static final String PROP_MATERIAL = "material";
    private static final String PROP_GROUP = "group";
    public static final String PROP_ID = "id";
    public static final String PROP_NAME = "name";
    public static final String PROP_NUMBER = "number";
    /**
     * Column of the list entity that the group-detail table joins on, as f + masterid.
     */
    private static final String MASTERID = "masterid";
    public static final String PROP_LONGNUMBER = "longnumber";

    public static final String PROP_ENABLE = "enable";
    public static final String PROP_CREATEORG = "createorg";
    /**
     * Fallback standard id, used when no configured or org-specific standard is found.
     */
    public static final String DEFGROUPSTANDARD = "730148448254487552";//默认的分类标准(通用标准)

    public static final String ORG = "org";
    public static final String AP_BILL_LIST = "billlistap";

    /**
     * When the lookup model's iscontainlower value equals this text, genRefreshFilter matches only
     * the clicked group and leaves out its subgroups.
     */
    public static final String FLAG_COLSELOWER = "false";//不需要管控下级
    /**
     * Custom show parameter that a caller can use to preset the group standard.
     */
    public static final String CP_GROUPSTANDARD = "groupStandard";
    public static final String PARAM_INIT_GROUP_ID = "initGROUPId";
    /**
     * Field name that filterContainerSearchClick looks for among the custom filters to detect a
     * change of use org.
     */
    private static final String USEORG_FIELDNAME = "useorg.id";
    /**
     * Key of the expand-all button handled in click.
     */
    private static final String OP_OPEN = "btn_open";

    /**
     * Cache key for the single org id taken from the use-org filter; getCreateOrgs falls back to
     * it when the set is empty.
     */
    private static final String PGCACHE_CREATEORG = "createOrg";
    /**
     * Cache key for the JSON org set read by getUseOrgs and written by getComData.
     */
    public static final String PGCACHE_CREATEORGS = "createOrgs";
    /**
     * Cache key for the JSON org set after MaterialStandardUtils.getGroupOrgId has widened it;
     * read by getOrgAndParentOrg.
     */
    public static final String PGCACHE_PARENTCREATEORG = "orgs";
    /**
     * 节点文本格式化，例：{code} [{name}]等，后面代表的值替换成真实值
     */
    public static final String TEXTFORMAT_NAME = "{name}";
    /**
     * Placeholder replaced by the group number in the tree text format, just as {name} is replaced
     * by the group name.
     */
    public static final String TEXTFORMAT_CODE = "{code}";
    /** 参数：是否显示所有无创建组织的分组标准*/
    public static final String ISSHOWALLNOORG = "isShowAllNoOrg";
    /**
     * When the isShowAllNoOrg parameter equals this text, or no orgs were resolved, the org
     * conditions are left out of the group queries.
     */
    public static final String ISSHOWALLNOORG_TRUE = "true";

    /**
     * Cancelling suppresses the tree model's default filter; the group restriction for the list is
     * added in setFilter through genRefreshFilter instead.
     */
    public void buildTreeListFilter(BuildTreeListFilterEvent e) {
        // 禁止treeviewmodel构造默认过滤条件
        e.setCancel(true);
    }

    /**
     * 生成刷新树形结构的过滤器
     */
    private QFilter genRefreshFilter(String nodeId) {
        // Returns null for the root or a blank node, which means no group restriction. Returns an
        // id-in-empty-list filter, which lets no material through, when the combo holds a blank
        // standard or a non-lookup page has no use orgs. In every other case it returns a joined
        // SQL filter on the group-detail table.
        ListShowParameter param = (ListShowParameter) this.getView().getFormShowParameter();
        String entity=ENTITY_MATERIAL;
        String selectfield=PROP_MATERIAL;
        // The configured standard for the material entity; it is used only when the combo has not
        // yet been given a value.
        String groupStandardPK = MaterialStandardUtils.getGroupstandardset(ENTITY_MATERIAL, entity);  //物料档案默认的分类,默认查询物料档案的物料分组

        Object standard = this.getModel().getValue(PROP_STANDARDLST);
        // A null combo value means refreshNode has not set a standard yet; a blank value, which
        // filterContainerSearchClick sets when no standard is allowed, gives the empty result
        // below.
        if (standard == null) { //低代码没赋值不收口，用默认分类标准
            standard = Long.valueOf(groupStandardPK);
        }else {
            if(StringUtils.isBlank(standard)){
                return new QFilter(PROP_ID, QCP.in, new ArrayList<>(0));
            }
        }

        QFilter qFilter = null;

        // 返回所有选定分配的组织
        Set<Long> useOrgs = this.getUseOrgs(param, entity, standard.toString());
        // Lookups may go on without orgs; a normal list page with no use org shows no rows.
        if(!param.isLookUp() && useOrgs.isEmpty()) {
            return new QFilter(PROP_ID, QCP.in, new ArrayList<>(0));
        }


        if(StringUtils.isBlank(nodeId)) {
            nodeId = ROOTNODEID;
        }

        String entityNumber = param.getBillFormId();

        //组织权限需要机构可以见父机构的分类
        Set<Long> orgs = this.getOrgAndParentOrg(entity, useOrgs);

        // The alias of the material entity type becomes the table prefix, so the joined table is
        // <alias>groupdetail.
        String alias = BusinessDataServiceHelper.newDynamicObject(entity).getDataEntityType().getAlias();

        //bd_materialmaintain 物料档案必填扩展界面有组通用控件,是否显示所有无分组标准的分组标准
        String isShowAllNoOrg = param.getCustomParam(ISSHOWALLNOORG);
        List<Long> paramList = new ArrayList<>();

        // With no org resolved, the group lookup below ignores orgs, as it would if the caller had
        // passed isShowAllNoOrg=true.
        if(orgs.size() <= 0){
            isShowAllNoOrg = ISSHOWALLNOORG_TRUE;
        }
        // Builds " inner join <alias>groupdetail ur on ur.fmaterialid = <billFormId>.fmasterid",
        // which keeps only materials that have a group-detail row.
        StringBuilder useTable = new StringBuilder();
        useTable.append(" inner join ").append(alias).append(ENTITY_GROUPDETAIL)
                .append(" ur on ur.f").append(selectfield).append("id")
                .append(" = ").append(entityNumber).append(".f")
                .append(MASTERID);
        if(!ROOTNODEID.equals(nodeId)) {

            Object iscontainlower = null;
            //低代码没有增加该物料分组管控下级，不判断，默认为true,查所有子级
            if(param.isLookUp()) {
                // iscontainlower is read only in lookups; elsewhere it stays null, so the subgroup
                // branch below is taken.
                iscontainlower = this.getModel().getValue("iscontainlower");

            }
            // Exact-group mode adds " and ur.fgroupId = ?", and the node id is bound as a Long
            // parameter through paramList.
            if(StringUtils.isNotBlank(iscontainlower) && FLAG_COLSELOWER.equals(iscontainlower)) {//不管控下级
                useTable.append(" and  ur.f").append(ENTITY_GROUP).append("Id")
                    .append(" = ?");
                paramList.add(Long.valueOf(nodeId));
            }else{
                List<Long> groupIds = new ArrayList<Long>();
                if(!ISSHOWALLNOORG_TRUE.equals(isShowAllNoOrg)){//查询物料的所属组织下的分组
                    groupIds = MaterialStandardUtils.queryGroupsByGroupId(entity, standard, nodeId,orgs);
                }else{//查询不管组织的分组
                    groupIds = MaterialStandardUtils.queryGroupsByGroupId(entity, standard, nodeId);
                }

                StringBuilder groupIdStr = new StringBuilder();
                // Joins the ids with commas, for example [10, 11, 12] gives "10,11,12" and the
                // condition " and ur.fgroupId in ( 10,11,12)". An empty or null list adds no group
                // condition, so only the join itself restricts the rows.
                if(groupIds != null && groupIds.size() >= 1) {
                    for(Long groupId : groupIds) {
                        if(StringUtils.isBlank(groupIdStr)) {
                            groupIdStr.append(groupId);
                        }else {
                            groupIdStr.append(',').append(groupId);
                        }
                    }
                    if(StringUtils.isNotBlank(groupIdStr)) {
                        useTable.append(" and  ur.f").append(ENTITY_GROUP).append("Id")
                        .append(" in ( ").append(groupIdStr).append(')');
                        }
                }
            }
            // paramList is empty in the in-list branch, because those ids are written straight
            // into the SQL text.
            qFilter = QFilter.joinSQL(entityNumber, useTable.toString(), paramList.toArray(new Object[0]));
        }
        return qFilter;
    }



    /**
     * 获取标准id和名称列表，用于填充低代码的标准下拉框
     */
    private List<Map<String, Object>> getComData() {
        // Recomputes the org sets for the current createOrg and stores both in the page cache,
        // overwriting earlier values. It then loads the allowed group standards as id/name string
        // maps for the combo. Returns an empty list when orgs exist but none of them has a
        // standard, or when no standard record matches.
        ListShowParameter param = (ListShowParameter) this.getView().getFormShowParameter();
        //bd_materialmaintain 物料档案必填扩展界面有组通用控件,是否显示所有无分组标准的分组标准参数
        String isShowAllNoOrg = param.getCustomParam(ISSHOWALLNOORG);
        String defGroupStandard=getDefGroupStandard(param,ENTITY_MATERIAL);
        // 缓存使用的创建组织
        String createOrg = this.getPageCache().get(PGCACHE_CREATEORG);
        Set<Long> createOrgs = getCreateOrgs(param, ENTITY_MATERIAL, defGroupStandard, createOrg);
        this.getPageCache().put(PGCACHE_CREATEORGS, SerializationUtils.toJsonString(createOrgs));

        Set<Long> orgs = MaterialStandardUtils.getGroupOrgId(ENTITY_MATERIAL, createOrgs);
        this.getPageCache().put(PGCACHE_PARENTCREATEORG, SerializationUtils.toJsonString(orgs));

        Set<Long> groupStandard =new HashSet<Long>();
        // A preset standard from a lookup wins. Otherwise standards come from the create orgs, and
        // with no create org every enabled standard is allowed.
        if(StringUtils.isBlank(defGroupStandard)) {
            if(!createOrgs.isEmpty()) {
                groupStandard = MaterialStandardUtils.getGroupStandard(ENTITY_MATERIAL, createOrgs, true);
                if(groupStandard == null || groupStandard.size() == 0)
                    return new ArrayList<Map<String, Object>>(0);
            } else {
                //如果没有获取到创建组织
                isShowAllNoOrg = ISSHOWALLNOORG_TRUE;
            }
        }else{
            groupStandard.add(Long.parseLong(defGroupStandard));
        }

        if(groupStandard ==null||groupStandard.size()==0){
            // The default standard is added whenever the set is still empty, which also covers the
            // case with no create org.
            groupStandard.add(Long.parseLong(DEFGROUPSTANDARD));
        }
        QFilter qFilter = new QFilter(PROP_ID, QCP.in, groupStandard);
        QFilter[] qfilter = { qFilter };
        // In show-all mode the id list is dropped entirely and every enabled standard is loaded.
        if(ISSHOWALLNOORG_TRUE.equals(isShowAllNoOrg)) {//如果是不区分组织管控不过滤组织,只过滤启用
            QFilter qFilterEnable = new QFilter(PROP_ENABLE,QCP.equals,"1");
            qfilter = new QFilter[]{qFilterEnable};
        }
        Map<Object, DynamicObject> bizMap = BusinessDataServiceHelper.loadFromCache(ENTITY_MATERIAL+"groupstandard", PROP_ID+","+PROP_NUMBER+","+PROP_NAME, qfilter);
        if(bizMap == null || bizMap.isEmpty()) {
            return new ArrayList<Map<String,Object>>(0);
        }

        List<Map<String, Object>> listStandard = new ArrayList<Map<String, Object>>(bizMap.size());

        for (Map.Entry<Object,DynamicObject> entry : bizMap.entrySet()) {
            DynamicObject dyStandard =entry.getValue();
            Map<String, Object> map = new HashMap<String, Object>();
            // Ids and names are stored as strings because setComboItems casts them to String.
            map.put(PROP_ID, dyStandard.get(PROP_ID).toString());
            map.put(PROP_NAME, dyStandard.get(PROP_NAME).toString());
            listStandard.add(map);
        }

        return listStandard;
    }
    //获得默认的分组标准
    private String getDefGroupStandard(ListShowParameter param,String entity) {
        String defGroupStandard="";
        if(!param.isLookUp()) {
            return defGroupStandard;
        }
        if(param.getCustomParam(CP_GROUPSTANDARD) != null) {
            if(StringUtils.isNotBlank((param.getCustomParam(CP_GROUPSTANDARD)).toString())) {
                defGroupStandard = (param.getCustomParam(CP_GROUPSTANDARD)).toString();
                boolean exists = QueryServiceHelper.exists(entity+"groupstandard", defGroupStandard);//判断标准是否存在
                if(!exists) {
                    defGroupStandard = "";
                }
            }
        }
        return defGroupStandard;
    }
    /**
     * Lookups take the useOrgs list parameter as the set; if it is absent, they use a single org
     * from the useOrg parameter or, when that is blank, the show parameter's nonzero use org.
     * Normal pages keep the createOrg passed in, or derive one through getDefaultUseOrg. Never
     * returns null: for example, useOrgs [100, 200] gives {100, 200}, no list with useOrg "300"
     * gives {300}, and no org at all gives an empty set.
     */
    private Set<Long> getCreateOrgs(ListShowParameter param, String entity,String defGroupStandard,String createOrg) {
        Set<Long> createOrgs = null;
        if(param.isLookUp()) {
            Map<String, Object> customParams = param.getCustomParams();
            List<Long> creates = (List<Long>)customParams.get("useOrgs");
            if(creates != null && !creates.isEmpty()) {
                createOrgs = new HashSet<Long>(creates);
            }
            // On lookups this replaces the createOrg argument, so the value cached under createOrg
            // is not used here.
            createOrg = (String)customParams.get("useOrg");
            if(StringUtils.isBlank(createOrg)) {
                long createOrgId = ((ListShowParameter)this.getView().getFormShowParameter()).getUseOrgId();
                if(createOrgId !=0L) {//如果客户设置了创建页面的组织,就用此组织
                    createOrg=createOrgId + "";//默认值组织
                }
            }
        }else {//单据界面选物料
            if(StringUtils.isBlank(createOrg)) {
                ListShowParameter listShowParameter = (ListShowParameter) this.getView().getFormShowParameter();
                String appNumber = listShowParameter.getAppId(); //单据实体的应用
                String entityNumber = listShowParameter.getBillFormId(); //单据实体
                // Orgs available to the bill entity within its application; getDefaultUseOrg picks
                // one of them.
                DynamicObjectCollection col = MaterialStandardUtils.getMaterialOrg(entityNumber, appNumber);
                createOrg = getDefaultUseOrg(col);
            }
        }

        if(createOrgs == null || createOrgs.isEmpty()) {
            createOrgs = new HashSet<Long>();
            if(StringUtils.isBlank(createOrg)) {
                return createOrgs;
            }
            createOrgs.add(Long.valueOf(createOrg));
        }
        return createOrgs;
    }

    /**
     * Each Enter on the search box moves to the next group whose name matches. Four page-scoped
     * cache keys hold the last text, the full match list, the current list and the next index.
     * With three matches, presses one to three focus matches 0, 1 and 2, the fourth shows a
     * "search finished" tip and resets the index, and the fifth starts again at match 0.
     */
    public void search(SearchEnterEvent evt) {
        // 实现树形结构的查找，联动列表查找结果
        String searchText = evt.getText();
        ListShowParameter param = (ListShowParameter) this.getView().getFormShowParameter();
        String entity = param.getBillFormId();
        IPageCache pageCache = this.getView().getService(IPageCache.class);
        String searchNodesCacheKey = this.getView().getPageId() + "_searchNodes";
        String matchNodesCacheKey = this.getView().getPageId() + "_matchNodes";
        String oldSearchTextCacheKey = this.getView().getPageId() + "_oldSearchText";
        String searchIndexCacheKey = this.getView().getPageId() + "_searchIndex";
        String oldSearchText = pageCache.get(oldSearchTextCacheKey); //保留上次查询的关键字
        pageCache.put(oldSearchTextCacheKey, searchText); //缓存查询的关键字
        String matchNodesCache = pageCache.get(matchNodesCacheKey); //查询的结果缓存
        List<TreeNode> treeNodes;
        // && binds tighter than ||, so this reads: the text changed since last time, or no match
        // list is cached. Either case triggers a fresh query and resets the index to 0.
        if (oldSearchText != null && !oldSearchText.equals(searchText) || StringUtils.isBlank(matchNodesCache)) {
            // 如果是新的搜索
            treeNodes = getSearchGroup(searchText, entity);
            pageCache.put(matchNodesCacheKey, SerializationUtils.toJsonString(treeNodes));
            pageCache.put(searchNodesCacheKey, SerializationUtils.toJsonString(treeNodes));
            pageCache.put(searchIndexCacheKey, String.valueOf(0));

        } else {
            // 继续上次的搜索
            String searchNodesCache = pageCache.get(searchNodesCacheKey); //查看上次的搜索查询节点
            if (StringUtils.isBlank(searchNodesCache)) {
                treeNodes = SerializationUtils.fromJsonStringToList(matchNodesCache, TreeNode.class);
            } else {
                treeNodes = SerializationUtils.fromJsonStringToList(searchNodesCache, TreeNode.class);
            }
        }

        // An empty list is queried once more and the result cached; the user is then told that
        // nothing was found.
        if (treeNodes.isEmpty()) {
            // 没找到匹配的节点
            treeNodes = getSearchGroup(searchText, entity);
            pageCache.put(matchNodesCacheKey, SerializationUtils.toJsonString(treeNodes));
            pageCache.put(searchNodesCacheKey, SerializationUtils.toJsonString(treeNodes));
            pageCache.put(searchIndexCacheKey, String.valueOf(0));

            this.getView().showTipNotification(ResManager.loadKDString("已完成搜索,没有找到搜索项", "StandardTreeListPlugin_6", "bos-form-core", new Object[0]));

        } else {
            TreeView treeView = this.getTreeListView().getTreeView();
            // 标记定位节点
            if (StringUtils.isNotEmpty(pageCache.get(searchIndexCacheKey))) {
                int indexCache = Integer.parseInt(pageCache.get(searchIndexCacheKey));
                // Once the index reaches the number of matches, the tip is shown instead of a
                // focus and the index goes back to 0 for the next round.
                if (indexCache < treeNodes.size()) {
                    if (indexCache == treeNodes.size()) {
                        indexCache = 0;
                    }
                    focusNode(treeView, this.getTreeModel().getRoot(),treeNodes.get(indexCache), entity);
                    indexCache += 1;
                    pageCache.put(searchIndexCacheKey, String.valueOf(indexCache));

                } else {
                    this.getView()
                            .showTipNotification(ResManager.loadKDString("已完成搜索", "StandardTreeListPlugin_7", "bos-form-core", new Object[0]));
                    pageCache.put(searchIndexCacheKey, String.valueOf(0));
                }

            } else {
                // Without a cached index the first match is focused directly, without expanding
                // its ancestors, and the index is set to 0.
                treeView.showNode(treeNodes.get(0).getParentid());
                treeView.focusNode(treeNodes.get(0));
                treeView.treeNodeClick(treeNodes.get(0).getParentid(),treeNodes.get(0).getId());
                pageCache.put(searchIndexCacheKey, String.valueOf(0));
            }
            pageCache.put(searchNodesCacheKey, SerializationUtils.toJsonString(treeNodes));
        }
    }

    /**
     * 将指定的树节点进行展开，并默认选中
     */
    private void focusNode(TreeView treeView, TreeNode rootNode, TreeNode treeNode,String entity) {
        // The ancestors are expanded first so that the node exists in the client tree before it is
        // shown, focused and clicked; the click makes the list follow the selection.
        expandParents(treeView, rootNode, treeNode, entity);
        treeView.showNode(treeNode.getParentid());// 展开树到选中的Node
        treeView.focusNode(treeNode);// 额外，实现默认选中
        treeView.treeNodeClick(treeNode.getParentid(), treeNode.getId());
    }

    /**
     * 逐级展开节点的父节点
     */
    private void expandParents(TreeView treeView, TreeNode rootNode, TreeNode node, String entity) {
        // Recurses before expanding, so expansion runs from the topmost ancestor down to the
        // direct parent. For C under B under A, A is expanded before B. If a parent cannot be
        // resolved, the recursion stops and only the node itself is updated.
        String parentid = node.getParentid();
        if (StringUtils.isNotBlank(parentid)) {
            TreeNode p = getTreeNode(parentid, entity);
            if (p != null) {
                expandParents(treeView, rootNode, p, entity);
                treeView.expand(parentid);
                treeView.updateNode(node);
            } else {
                //查询不到父节点，无法展开，只更新节点本身
                treeView.updateNode(node);
            }
        } else {
            //没有父节点，只更新节点本身
            treeView.updateNode(node);
        }
    }

    /**
     * Returns the model root when the id is the root's id. Otherwise it loads the group and builds
     * a node whose children are already filled by getChildrenNodes. parentid must be numeric,
     * because it is parsed with Long.valueOf.
     */
    private TreeNode getTreeNode(String parentid, String entity) {
        TreeNode treeNode = new TreeNode();
        if(getTreeModel().getRoot().getId().equals(parentid)) {
            return getTreeModel().getRoot();
        }
        DynamicObject group = BusinessDataServiceHelper.loadSingleFromCache(Long.valueOf(parentid), ENTITY_MATERIAL + ENTITY_GROUP, PROP_ID+","+PROP_NUMBER+","+PROP_NAME+","
                +PROP_PARENT+","+PROP_LONGNUMBER+","+"isleaf");
        List<TreeNode> nodes = getChildrenNodes(parentid, entity);
        treeNode.setId(parentid);
        // Top-level groups have no parent object, so they are attached under the model root's id.
        treeNode.setParentid(group.getDynamicObject(PROP_PARENT)!= null?group.getDynamicObject(PROP_PARENT).getString(PROP_ID): this.getTreeModel().getRoot().getId());
        treeNode.setLongNumber(group.getString(PROP_LONGNUMBER));
        treeNode = getLocaleStringName(group, "", treeNode);
        treeNode.addChildren(nodes);


        return treeNode;
    }

    /**
     * Queries the children of parentid for the combo's standard within the widened org set. It
     * runs queryUserGroup once more for each child, only to find out whether that child has
     * children of its own.
     */
    private List<TreeNode> getChildrenNodes(String parentid, String entity) {

        ListShowParameter param = (ListShowParameter) this.getView().getFormShowParameter();
        String standard = (String) this.getModel().getValue(PROP_STANDARDLST);
        Set<Long> useOrgs  = this.getUseOrgs(param, ENTITY_MATERIAL + ENTITY_GROUP, standard);

        Set<Long> orgs = this.getOrgAndParentOrg(entity, useOrgs);

        // getGroupOrgId is applied again on top of the cached widened set before the query.
        Set<Long> groupOrgs = MaterialStandardUtils.getGroupOrgId(entity, orgs);

        List<Map<String, String>> childNodes = queryUserGroup(parentid, groupOrgs, ENTITY_MATERIAL + ENTITY_GROUP, standard);
        List<TreeNode> nodes = new ArrayList<>(childNodes.size());
        for(Map<String , String> map : childNodes) {
            TreeNode groupNode = new TreeNode();
            String id = map.get(PROP_ID);
            String name = map.get(PROP_NAME);
            groupNode.setParentid(parentid);
            groupNode.setId(id);
            groupNode.setText(name);

            List<Map<String, String>> newChildNodes = queryUserGroup(id, groupOrgs, ENTITY_MATERIAL + ENTITY_GROUP, standard);
            if (null != newChildNodes && newChildNodes.size() > 0) {
                // An empty child list marks the node as expandable without loading its children;
                // leaf children get no list at all.
                groupNode.addChildren(new ArrayList<>());
            }

            nodes.add(groupNode);

        }

        return nodes;
    }

    /**
     * 查询分类下分组
     */
    private List<Map<String, String>> queryUserGroup(String parentId, Set<Long> groupOrgs, String groupNumber, String standard) {
        // Top-level groups are stored with parent 0, so the root id is mapped to "0" before the
        // filter is built.
        if(this.getTreeModel().getRoot().getId().equals(parentId)) {
            parentId = "0";
        }

        QFilter[] qfArr = new QFilter[4];
        qfArr[0] = new QFilter(PROP_PARENT, QCP.equals, Long.parseLong(parentId));
        qfArr[1] = new QFilter(PROP_STANDARD, QCP.equals, Long.valueOf(standard));
        qfArr[2] = new QFilter(PROP_CREATEORG, QCP.in, groupOrgs);
        qfArr[3] = new QFilter(PROP_ENABLE, QCP.in, "1");

        Map<Object, DynamicObject> loadFromCache = BusinessDataServiceHelper.loadFromCache(groupNumber, PROP_ID+","+PROP_NUMBER+","+PROP_NAME, qfArr);
        // Sorts by number as a string, so "10" comes before "9".
        List<DynamicObject> groups = loadFromCache.values().stream().sorted((a,b)->a.getString(PROP_NUMBER).compareTo(b.getString(PROP_NUMBER))).collect(Collectors.toList());

        List<Map<String, String>> list = new ArrayList<>(loadFromCache.size());

        //判断是否为叶子节点
        Set<Long> ids = new HashSet<Long>(loadFromCache.size());
        for(DynamicObject group : groups) {
            ids.add(group.getLong(PROP_ID));
        }
        // One query finds every group whose parent is among the loaded ids; those parents are the
        // non-leaf groups. This check ignores org and enable state.
        QFilter[] parentQfilter = new QFilter[2];
        parentQfilter[0] = new QFilter(PROP_PARENT, QCP.in, ids);
        parentQfilter[1] = new QFilter(PROP_STANDARD, QCP.equals, Long.valueOf(standard));
        Map<Object, DynamicObject> parents = BusinessDataServiceHelper.loadFromCache(groupNumber, PROP_PARENT, parentQfilter);

        Set<Long> parentIds = new HashSet<Long>(parents.size());
        for(DynamicObject group : parents.values()) {
            if(group.getDynamicObject(PROP_PARENT) != null)
                parentIds.add(group.getDynamicObject(PROP_PARENT).getLong(PROP_ID));
        }

        for(DynamicObject group : groups) {
            Map<String, String> map = new HashMap<>();
            map.put(PROP_ID, group.getString(PROP_ID));
            map.put(PROP_NAME, group.getString(PROP_NAME));
            // The isLeaf flag is a string, "true" or "false", and is stored next to the id and
            // name.
            if(parentIds.contains(group.getLong(PROP_ID))) {//存在数据则为非叶子节点，需要展开
                map.put("isLeaf", "false");
            }else {
                map.put("isLeaf", "true");
            }
            list.add(map);
        }

        return list;
    }

    /**
     * Finds enabled groups in the selected standard whose name contains searchText and whose
     * create org is in the widened set, ordered by number. Each becomes a node with its parent id;
     * top-level groups are placed under ROOTNODEID. Unlike getTreeChildren, the org condition is
     * always applied here.
     */
    private List<TreeNode> getSearchGroup(String searchText, String entity) {
        String value = (String)this.getModel().getValue(PROP_STANDARDLST);
        ListShowParameter param = (ListShowParameter) this.getView().getFormShowParameter();
        QFilter qFilter = new QFilter(PROP_STANDARD, QCP.equals, Long.valueOf(value));
        QFilter qFilter2 = new QFilter(PROP_NAME, QCP.like,"%" + searchText + "%");
        QFilter qFilter3 = new QFilter(PROP_ENABLE, QCP.equals, "1");
        Set<Long> useOrgs = this.getUseOrgs(param, entity, value);
        Set<Long> orgs = this.getOrgAndParentOrg(entity, useOrgs);
        QFilter qFilter4 = new QFilter(PROP_CREATEORG, QCP.in, orgs);
        Map<Object, DynamicObject> loadFromCache = BusinessDataServiceHelper.loadFromCache(ENTITY_MATERIAL + ENTITY_GROUP,
                PROP_ID + "," + PROP_NUMBER + "," + PROP_NAME + "," + PROP_PARENT + "," + PROP_LONGNUMBER + "," + "isleaf", new QFilter[] {qFilter, qFilter2, qFilter3, qFilter4},
                PROP_NUMBER);
        List<TreeNode> treeNodes = new ArrayList<TreeNode>(loadFromCache.size());
        for(DynamicObject group : loadFromCache.values()) {
            if(group.getPkValue() == null) {
                continue;
            }
            TreeNode treeNode = new TreeNode();
            treeNode.setId(group.getPkValue().toString());
            treeNode.setParentid((group.get(PROP_PARENT) == null) ? ROOTNODEID
                    : group.getDynamicObject(PROP_PARENT).getPkValue().toString());
            treeNode.setLongNumber(group.getString(PROP_LONGNUMBER));
            treeNode = getLocaleStringName(group, "", treeNode);
            treeNodes.add(treeNode);
        }
        return treeNodes;
    }

    /**
     * Uses the name in the current locale and falls back to the plain name value. Fills {name} and
     * {code} in textFormat; for example "{code} [{name}]" with number "01" and name "Steel" gives
     * "01 [Steel]". A blank format or blank result falls back to the name. A placeholder whose
     * value is blank stays in the text.
     */
    protected TreeNode getLocaleStringName(DynamicObject group, String textFormat, TreeNode treeNode) {
        String name = group.getLocaleString(PROP_NAME).getLocaleValue();
        String number = group.getString(PROP_NUMBER);
        if (StringUtils.isBlank(name)) {
            // 取默认语言的值
            name = group.getString(PROP_NAME);
        }

        String text = textFormat;

        if (StringUtils.isNotBlank(textFormat)) {
            if (textFormat.contains(TEXTFORMAT_NAME) && StringUtils.isNotBlank(name)) {
                text = text.replace(TEXTFORMAT_NAME, name);
            }
            if (textFormat.contains(TEXTFORMAT_CODE) && StringUtils.isNotBlank(number)) {
                text = text.replace(TEXTFORMAT_CODE, number);
            }
        }

        if (StringUtils.isBlank(text)) {
            treeNode.setText(name);
        } else {
            treeNode.setText(text);
        }
        return treeNode;
    }

    /**
     *  取得创建组织选中的组织以及父组织
     */
    protected Set<Long> getOrgAndParentOrg(String entity, Set<Long> useOrgs) {
        Set<Long> orgs = new HashSet<Long>();
        String orgsStr = this.getPageCache().get(PGCACHE_PARENTCREATEORG);
        if(StringUtils.isNotBlank(orgsStr)) {
            orgs = (Set<Long>)SerializationUtils.fromJsonString(orgsStr, orgs.getClass());
        }
        if(orgs == null) {
            orgs = MaterialStandardUtils.getGroupOrgId(entity, useOrgs);
            this.getPageCache().put(PGCACHE_PARENTCREATEORG, SerializationUtils.toJsonString(orgs));
        }
        return orgs;
    }

    /**
     * 缓存中获取组织集合，初始化的时候会给这个值
     */
    protected Set<Long> getUseOrgs(ListShowParameter param, String entity, String standard) {
        Set<Long> useOrgs = null;
        String useOrgsStr = this.getPageCache().get(PGCACHE_CREATEORGS);
        if(StringUtils.isNotBlank(useOrgsStr)) {
            useOrgs = (Set<Long>) SerializationUtils.fromJsonString(useOrgsStr, Set.class);
        }
        if(useOrgs == null) {
            String createOrg = this.getPageCache().get(PGCACHE_CREATEORG);
            useOrgs = getCreateOrgs(param, entity, standard, createOrg);
            this.getPageCache().put(PGCACHE_CREATEORGS, SerializationUtils.toJsonString(useOrgs));
        }
        return useOrgs;
    }

    /**
     * 获取默认选中第一个组织的，同时判断当前用户登陆组织
     */
    private String getDefaultUseOrg(DynamicObjectCollection col) {
        String defaultUseOrg = null;
        if(!col.isEmpty()) {
            defaultUseOrg = String.valueOf(col.get(0).get("id"));
        }
        long loginOrg = RequestContext.get().getOrgId(); //当前登录用户组织
        for(DynamicObject obj: col) {
            if(loginOrg == obj.getLong("id")) {
                defaultUseOrg = String.valueOf(loginOrg);
            }
        }
        return defaultUseOrg;
    }

    /**
     * 设置低代码的combo的items
     */
    private void setComboEdit(List<Map<String, Object>> orgDataList) {
        // Turns the id/name maps into combo items on the cmbstandardlst control.
        ComboEdit combo = this.getView().getControl(PROP_STANDARDLST);
        setComboValue(combo ,setComboItems(orgDataList));
    }

    /**
     * 设置低代码的combo的Value
     */
    private void setComboValue (ComboEdit comboEdit, Map<String, LocaleString> value) {
        // The items follow the HashMap's iteration order, not the order of the standards list;
        // duplicate ids collapse into one item.
        List<ComboItem> comboItems = new ArrayList<>(value.size());
        for(Map.Entry<String, LocaleString> entry : value.entrySet()) {
            ComboItem item = new ComboItem();
            item.setValue(entry.getKey());
            item.setCaption(entry.getValue());
            comboItems.add(item);
        }
        comboEdit.setComboItems(comboItems);
    }

    /**
     * 获取低代码的comboItems
     */
    private Map<String, LocaleString> setComboItems(List<Map<String, Object>> orgModelList) {
        // Later entries with the same id overwrite earlier ones; a null list gives an empty map.
        Map<String, LocaleString> comboItems = new HashMap<String, LocaleString>();
        if(orgModelList != null) {
            for(Map<String, Object> map : orgModelList) {
                String id = (String) map.get("id");
                String fName = (String) map.get("name");
                comboItems.put(id, new LocaleString(fName));
            }
        }
        return comboItems;
    }

    // 树节点点击事件
    public void treeNodeClick(TreeNodeEvent e) {
        // Ignores clicks on nodes that the root's getTreeNode lookup cannot find, and on node "1".
        // Other clicks ask the tree view to query the node's children.
        String nodeId = e.getNodeId().toString();
        TreeNode rootNode = getTreeModel().getRoot();

        if ((rootNode == null) || (rootNode.getTreeNode(nodeId, 20) == null)) {
            return;
        }
        if(NO_GROUP.equals(nodeId)) {
            return;
        }else {
            treeListView.getTreeView().queryTreeNodeChildren(e.getParentNodeId().toString(), nodeId);
        }
    }

    /**
     * Registering the click listener is what makes click receive the expand-all button.
     */
    public void initialize() {//首先，监听树的按钮事件
        this.addClickListeners(new String[]{OP_OPEN});
    }

    @Override
    public void initializeTree(EventObject e) {  //树形结构初始化
        // initTree runs after the base initialisation and replaces the root with one that has an
        // empty child list and is the current node.
        super.initializeTree(e);
        initTree();
    }

    private void initTree() {//初始化第一层树节点
        TreeNode root = getTreeModel().createRootNode();
        if (root != null) {
            root.setChildren(new ArrayList<>(0));
            getTreeModel().setRoot(root);
            String rootId = root.getId();
            getTreeModel().setCurrentNodeId(rootId);
            logger.info("分类标准根节点ID为：" + rootId);
        }
    }

    /**
     * The first call, while the combo is still null, fills the combo and chooses the first
     * standard. The configured standard is used, or the default if none is configured. If the
     * default standard is missing from the allowed list, the first allowed id is used instead; for
     * example, allowed [A, B] gives A. Every call then returns the children of the node being
     * refreshed.
     */
    public void refreshNode(RefreshNodeEvent e) {
        // 刷新树形结构，点击刷新按钮也会执行该方法
        if (this.getModel().getValue(PROP_STANDARDLST) == null) {
            ListShowParameter param = (ListShowParameter) this.getView().getFormShowParameter();
            List<Map<String, Object>> standardLists = getComData();
            this.setComboEdit(standardLists);
            String groupStandard="";
            //低代码选择的分组标准
            if(param.getCustomParam(CP_GROUPSTANDARD) != null) {
                if(StringUtils.isNotBlank((param.getCustomParam(CP_GROUPSTANDARD)).toString())){
                    groupStandard = (param.getCustomParam(CP_GROUPSTANDARD)).toString();
                }
            }
            List<String> standardIds=new ArrayList<>();
            if (standardLists!=null && standardLists.size() > 0){
                for (Map<String, Object> standardMap:standardLists){
                    standardIds.add(standardMap.get(PROP_ID).toString());
                }
            }

            //获取数据库上的值
            if(param.isLookUp()) {
                // This configured value replaces whatever came from the groupStandard custom
                // parameter above; lookups read the setting for the parent form.
                groupStandard = MaterialStandardUtils.getGroupstandardset(ENTITY_MATERIAL, param.getParentFormId());//默认查询物料档案的物料分组
            }else{
                groupStandard = MaterialStandardUtils.getGroupstandardset(ENTITY_MATERIAL, ENTITY_MATERIAL);//默认查询物料档案的物料分组
            }

            if(StringUtils.isEmpty(groupStandard)) {
                groupStandard = DEFGROUPSTANDARD;//如果没有就默认通用标准
            }
            //可选标准中不含通用标准时取第一个
            if(standardIds.size() >0 && !standardIds.contains(DEFGROUPSTANDARD)) {
                groupStandard=standardIds.get(0);
            }
            this.getModel().setValue(PROP_STANDARDLST, groupStandard);
            this.getView().updateView(PROP_STANDARDLST);

        }

        String nodeId = e.getNodeId().toString();
        // Node "1" never gets children.
        if (NO_GROUP.equalsIgnoreCase(nodeId)) {
            e.setChildNodes(new ArrayList<>(0));
            return;
        }

        // click sets isOpenAll during expand-all. The flag then makes getTreeChildren load every
        // level and mark each node as opened.
        String isOpenAll = this.getPageCache().get("isOpenAll");
        // 默认不全展开树
        boolean flag = false;
        if (isOpenAll != null && "true".equals(isOpenAll)) {
            flag = true;
        }

        String textFormat = "";

        // The text format comes from the tree list model when it is a TreeListModel; otherwise it
        // stays "" and nodes show plain names.
        ITreeListView treeView = this.getTreeListView();
        if (treeView != null) {
            ITreeModel treeModel = treeView.getTreeModel();
            if (treeModel instanceof TreeListModel) {
                TreeListModel treeListModel = (TreeListModel) treeModel;
                textFormat = treeListModel.getTextFormat();
            }
        }
        List<TreeNode> treeNodes = getTreeChildren(nodeId, flag, flag, textFormat);
        e.setChildNodes(treeNodes);
    }

    /**
     * 根据当前树节点获取子节点；isGetAllSub为true时递归获取全部子节点
     */
    private List<TreeNode> getTreeChildren(String nodeId, boolean isGetAllSub, boolean isOpen, String textFormat) {
        // Loads the enabled groups of the selected standard, or of the default standard when the
        // combo is blank, under nodeId, sorted by number. The org condition is added unless in
        // show-all mode. One extra query finds which of them have children. With isGetAllSub it
        // recurses through the whole subtree; otherwise expandable nodes get an empty child list.
        String standard = (String) this.getModel().getValue(PROP_STANDARDLST);
        String defStandard = DEFGROUPSTANDARD;
        ListShowParameter param = (ListShowParameter) this.getView().getFormShowParameter();
        if(StringUtils.isBlank(standard)) {
            standard = defStandard;
        }
        Set<Long> useOrgs = this.getUseOrgs(param, ENTITY_MATERIAL, standard);

        ListShowParameter listShowParameter = (ListShowParameter) this.getView().getFormShowParameter();
        String entityNumber = listShowParameter.getBillFormId(); //单据实体

        Set<Long> orgs = this.getOrgAndParentOrg(entityNumber, useOrgs);

        QFilter qFilter = new QFilter(PROP_STANDARD, QCP.equals, Long.valueOf(standard));
        if(ROOTNODEID.equals(nodeId)) {
            // The root's children are the groups stored with parent 0.
            nodeId = "0"; // 将根节点置为0
        }
        QFilter qFilter2 = new QFilter(PROP_PARENT, QCP.equals, Long.valueOf(nodeId));
        QFilter qFilter3 = new QFilter(PROP_ENABLE, QCP.equals, "1");
        QFilter qFilter4 = new QFilter(PROP_CREATEORG, QCP.in, orgs);

        List<QFilter> qFilters = new ArrayList<QFilter>(4);
        qFilters = addQFilters(qFilters, qFilter, qFilter2, qFilter3);
        String isShowAllNoOrg = param.getCustomParam(ISSHOWALLNOORG);
        // With no orgs resolved, show-all mode is forced so that the tree is not emptied by an
        // in-empty-set condition.
        if(orgs ==null || orgs.size()<=0) {
            isShowAllNoOrg = ISSHOWALLNOORG_TRUE;
        }
        if(!ISSHOWALLNOORG_TRUE.equals(isShowAllNoOrg)) {
            qFilters.add(qFilter4);
        }
        Map<Object, DynamicObject> loadFromCache = BusinessDataServiceHelper.loadFromCache(ENTITY_MATERIAL + ENTITY_GROUP,
                PROP_ID + "," + PROP_NUMBER + "," + PROP_NAME + "," + PROP_PARENT + "," + PROP_LONGNUMBER ,
                qFilters.toArray(new QFilter[0]), PROP_NUMBER);

        List<TreeNode> treeNodes = new ArrayList<TreeNode>(loadFromCache.size());

        //批量查询当前节点是否为叶子节点
        Set<Long> parentIds = new HashSet<Long>(loadFromCache.size());
        for(DynamicObject group : loadFromCache.values()) {
            if(group == null) {
                continue;
            }
            parentIds.add(group.getLong("id"));
        }
        // The child check matches children of any standard or enable state, but uses the same org
        // condition as the main query.
        QFilter qFilterParent = new QFilter(PROP_PARENT, QCP.in, parentIds);
        List<QFilter> parentQFilters = new ArrayList<QFilter>(2);
        parentQFilters = addQFilters(parentQFilters, qFilterParent);
        if(!ISSHOWALLNOORG_TRUE.equals(isShowAllNoOrg)) {
            parentQFilters.add(qFilter4);
        }
        Map<Object, DynamicObject> parentCache = BusinessDataServiceHelper.loadFromCache(ENTITY_MATERIAL + ENTITY_GROUP,
                PROP_PARENT, parentQFilters.toArray(new QFilter[0]));
        parentIds = new HashSet<Long>(parentCache.size());
        for(DynamicObject group : parentCache.values()) {
            if(group == null)
                continue;
            if(group.getDynamicObject(PROP_PARENT) != null)
                parentIds.add(group.getDynamicObject(PROP_PARENT).getLong(PROP_ID));
        }

        for (DynamicObject group : loadFromCache.values()) {
            if (group.getPkValue() == null) {
                continue;
            }
            TreeNode treeNode = new TreeNode();
            treeNode.setId(group.getPkValue().toString());
            // Groups without a parent are attached under ROOTNODEID, so top-level nodes sit under
            // the root.
            treeNode.setParentid(group.get(PROP_PARENT) == null ? ROOTNODEID
                    : group.getDynamicObject(PROP_PARENT).getPkValue().toString());

            String name = group.getLocaleString(PROP_NAME).getLocaleValue();
            String number = group.getString(PROP_NUMBER);
            if (StringUtils.isBlank(name)) {
                // 取默认语言的值
                name = group.getString(PROP_NAME);
            }

            String text = textFormat;

            if (StringUtils.isNotBlank(textFormat)) {
                if (textFormat.contains(TEXTFORMAT_NAME) && StringUtils.isNotBlank(name)) {
                    text = text.replace(TEXTFORMAT_NAME, name);
                }
                if (textFormat.contains(TEXTFORMAT_CODE) && StringUtils.isNotBlank(number)) {
                    text = text.replace(TEXTFORMAT_CODE, number);
                }
            }

            if (StringUtils.isBlank(text)) {
                treeNode.setText(name);
            } else {
                treeNode.setText(text);
            }

            treeNode.setLongNumber(group.getString(PROP_LONGNUMBER));
            if(parentIds.contains(group.getLong(PROP_ID))) {
                // During expand-all, each non-leaf node costs two more queries for its own level.
                if (isGetAllSub) {
                    treeNode.addChildren(getTreeChildren(group.getPkValue().toString(), isGetAllSub, isOpen, textFormat));
                } else {
                    treeNode.addChildren(new ArrayList<>());
                }
            }

            if (isOpen) {
                treeNode.setIsOpened(isOpen);
            }
            treeNodes.add(treeNode);
        }
        return treeNodes;
    }

    /**
     * Appends the filters to the given list and returns that same list.
     */
    private List<QFilter> addQFilters(List<QFilter> parentQFilters, QFilter... qFilters) {
        for(QFilter qFilter : qFilters) {
            parentQFilters.add(qFilter);
        }
        return parentQFilters;
    }



    /**
     * Only nodes already reachable from the root are expanded. The node is reloaded through the
     * tree model's refreshNode, marked as opened and handed back on the event.
     */
    public void expendTreeNode(TreeNodeEvent e) {
        TreeNode node;
        TreeNode rootNode = this.getTreeModel().getRoot();
        String nodeId = (String) e.getNodeId();
        if ((rootNode != null) && (!StringUtils.isBlank(nodeId))) {
            node = rootNode.getTreeNode(nodeId, 20);
        } else {
            return;
        }
        if (node == null) {
            return;
        }
        node = getTreeListView().getTreeModel().refreshNode(nodeId);
        if (node == null) {
            return;
        }

        //查询子节点
        node.setIsOpened(true);
        e.setExpandedNode(node);
    }

    /**
     * Handles only the expand-all button; its key is already lowercase, so the lowercased switch
     * value matches the case label.
     */
    public void click(EventObject evt) {
        Control ctr = (Control)evt.getSource();
        if (ctr == null) {
            return;
        }
        String itemkey = ctr.getKey();
        if (!OP_OPEN.equals(itemkey)) {
            return;
        }
        switch (itemkey.toLowerCase(Locale.ENGLISH)) {
            case OP_OPEN:
                TreeView treeView = this.getTreeListView().getTreeView();
                String oldFocusNodeId = treeView.getTreeState().getFocusNodeId();
                // If createRootNode returns null, the tree view is only refreshed.
                TreeNode root = getTreeModel().createRootNode();
                if (root == null) {
                    this.treeListView.refreshTreeView();
                    break;
                }else {
                    // isOpenAll stays set while the root children are queried, so refreshNode
                    // loads the whole tree opened. The flag is removed afterwards, so later
                    // expansions load one level at a time.
                    this.getPageCache().put("isOpenAll", "true");
                    this.treeListView.getTreeView().deleteAllNodes();
                    treeView.addNode(root);

                    this.treeListView.getTreeView().queryTreeNodeChildren(root.getParentid(), root.getId());

                    //递归重新打开之前关注节点
                    if (oldFocusNodeId != null && !ROOTNODEID.equals(oldFocusNodeId )) {
                        this.getPageCache().put("isOpenAll", "true");
                        treeView.treeNodeClick("", oldFocusNodeId);
                    }
                    this.getPageCache().remove("isOpenAll");
                    break;
                }
            default:
                break;
        }
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        // After the base filters are set, any filter on "group" or on a group-detail property is
        // removed. The join for the focused node is added in their place; at the root no join is
        // added and the other filters stay.
        super.setFilter(e);
        String nodeId = this.getTreeListView().getTreeView().getTreeState().getFocusNodeId();
        List<QFilter> qFilters = e.getQFilters();
        Iterator<QFilter> iterator = qFilters.iterator();
        while(iterator.hasNext()) {
            QFilter qFilter = iterator.next();
            String property = qFilter.getProperty();
            if (StringUtils.isBlank(property)) {
                continue;
            }
            if(PROP_GROUP.equals(property)) {
                iterator.remove();
                continue;
            }
            if(property.contains(ENTITY_GROUPDETAIL)) { //移除分组明细的过滤条件
                iterator.remove();
            }
        }
        QFilter filter = genRefreshFilter(nodeId);
        if(filter != null) {
            qFilters.add(filter);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String propertyName = e.getProperty().getName();
        // A new standard rebuilds the tree from a fresh root, and clicking the root reloads its
        // children. The search cache is cleared because its matches belong to the old standard.
        if (PROP_STANDARDLST.equals(propertyName)) {
            TreeView treeView = this.getTreeListView().getTreeView();
            TreeNode root = getTreeModel().createRootNode();
            if (root == null) {
                this.treeListView.refreshTreeView();
            }else {
                this.treeListView.getTreeView().deleteAllNodes();
                treeView.addNode(root);
                treeView.treeNodeClick("", root.getId());
            }
            //清空搜索相关的缓存
            clearPageCache();
        }
    }



    /**
     * Reacts only to a custom filter on useorg.id and uses the first value of the first such
     * entry. If that org equals the cached createOrg, nothing happens. Otherwise the org is
     * cached, the combo and org sets are rebuilt through getComData, a standard is chosen, the
     * tree is rebuilt and the search cache cleared.
     */
    public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
        //修改使用组织时触发更改标准等参数
        Map<String, List<Map<String, List<Object>>>> filterValues = args.getSearchClickEvent().getFilterValues();
        List<Map<String, List<Object>>> customFilterList =  filterValues.get("customfilter");
        if(customFilterList == null) {
            return;
        }
        String orgId=null;
        Set<String> standardIds = null;
        for(Map<String, List<Object>> customFilter : customFilterList) {
            List<Object> fieldNames = customFilter.get("FieldName");
            if(fieldNames == null || fieldNames.size() == 0 || !USEORG_FIELDNAME.equals(fieldNames.get(0))) {
                continue;
            }
            List<Object> orgIds = customFilter.get("Value");
            if(orgIds == null || orgIds.size() == 0) {
                continue;
            }
            orgId=String.valueOf(orgIds.get(0));
            String createOrg = this.getPageCache().get(PGCACHE_CREATEORG);
            if(orgId.equals(createOrg)) {
                return;
            }
            this.getPageCache().put(PGCACHE_CREATEORG, orgId);
            List<Map<String, Object>> standardLists = getComData();
            this.setComboEdit(standardLists);
            String groupStandard="";
            if (standardLists!=null && standardLists.size() > 0){
                standardIds= new HashSet<String>(standardLists.size());
                for (Map<String, Object> standardMap:standardLists){
                    standardIds.add(standardMap.get(PROP_ID).toString());
                }
            }
            // With no allowed standard, the combo is set to "", so genRefreshFilter returns its
            // empty filter and the list shows no rows.
            if(standardIds==null || standardIds.size()==0) {
                TreeView treeView = this.getTreeListView().getTreeView();
                TreeNode root = getTreeModel().createRootNode();
                if (root == null) {
                    this.treeListView.refreshTreeView();
                }else {
                    this.treeListView.getTreeView().deleteAllNodes();
                    treeView.addNode(root);
                    this.getModel().setValue(PROP_STANDARDLST, "");
                    treeView.treeNodeClick("", root.getId());
                }
                return;
            }
            // When the default standard is not allowed, the first id from the HashSet's iteration
            // order is used; otherwise the default standard is used.
            if(!standardIds.contains(DEFGROUPSTANDARD)) {
                groupStandard=standardIds.iterator().next();
            }
            if(!StringUtils.isBlank(groupStandard)) {
                this.getModel().setValue(PROP_STANDARDLST, groupStandard);
            }else {
                this.getModel().setValue(PROP_STANDARDLST, DEFGROUPSTANDARD);
            }
            TreeView treeView = this.getTreeListView().getTreeView();
            TreeNode root = getTreeModel().createRootNode();
            if (root == null) {
                this.treeListView.refreshTreeView();
            }else {
                this.treeListView.getTreeView().deleteAllNodes();
                treeView.addNode(root);
                treeView.treeNodeClick("", root.getId());
            }
            //清空搜索相关的缓存
            clearPageCache();
            break;
        }
    }

    /**
     * 根据对象返回数据id
     */
    public static Long getDataByType(Object object){
        Long dataId = 0L;
        if(object instanceof DynamicObject){
            DynamicObject createorg = (DynamicObject)object;
            dataId = (Long) createorg.getPkValue();
        }else if(object instanceof Long){
            dataId = (Long) object;
        }
        return dataId;
    }

    /**
     * Removes the four search keys, built with the same page-id prefix as in search, so the next
     * Enter starts a fresh search.
     */
    private void clearPageCache(){
        String searchNodesCacheKey = this.getView().getPageId() + "_searchNodes";
        String matchNodesCacheKey = this.getView().getPageId() + "_matchNodes";
        String oldSearchTextCacheKey = this.getView().getPageId() + "_oldSearchText";
        String searchIndexCacheKey = this.getView().getPageId() + "_searchIndex";

        this.getPageCache().remove(searchNodesCacheKey);
        this.getPageCache().remove(matchNodesCacheKey);
        this.getPageCache().remove(oldSearchTextCacheKey);
        this.getPageCache().remove(searchIndexCacheKey);
    }
}
