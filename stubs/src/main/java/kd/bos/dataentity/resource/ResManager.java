// Stand-in for the host platform's class of the same name: the texts of the user interface. The
// stand-in has one language, so a text is its description, formatted with the arguments if any.
package kd.bos.dataentity.resource;

public class ResManager {
    public static String loadKDString(String description, String resourceId, String project, Object... args) {
        return args == null || args.length == 0 ? description : String.format(description, args);
    }
}
