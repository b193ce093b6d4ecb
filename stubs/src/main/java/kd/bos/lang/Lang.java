// Stand-in for the host platform's class of the same name: the language of the current request.
package kd.bos.lang;

public enum Lang {
    zh_CN;

    public static Lang get() {
        return zh_CN;
    }
}
