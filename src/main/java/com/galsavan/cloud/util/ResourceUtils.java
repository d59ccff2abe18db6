/*
 * Resolves Android resource ids from a resource type and name, either through
 * Resources.getIdentifier or by reflecting over the app's generated R class. The reflective path
 * finds the nested R class whose name matches the type and reads its static field of the given
 * name. The public helpers then read that field as an int id or an int array.
 */
package com.galsavan.cloud.util;

import android.content.Context;

/**
 * 类介绍：根据id、name、type等参数获取资源的工具类
 *
 */
public class ResourceUtils {
    /**
     * 获取layout等
     */
    public static final String TYPE_LAYOUT = "layout";
    public static final String TYPE_STYLE = "style";
    public static final String TYPE_ID = "id";
    public static final String TYPE_STRING = "string";
    public static final String TYPE_DRAWABLE = "drawable";
    public static final String TYPE_COLOR = "color";
    public static final String TYPE_ANIM = "anim";
    public static final String TYPE_RAW = "raw";

    /**
     * 根据资源类型和资源名字获取id数组
     */
    public static int[] getIdArray(Context context, String resType,
                                   String resName) {
        Object object = findResourceField(context, resName, resType);
        // Only array-valued fields, such as styleable arrays, are returned; a plain int id or a
        // missing field gives null.
        if (object != null && object.getClass().isArray()) {
            return (int[]) object;
        }
        return null;
    }

    /**
     * 根据资源名字和资源类型获取id
     */
    public static int getResId(Context context, String resName, String resType) {
        // getIdentifier returns 0 when no resource with that name and type exists in the app's
        // package.
        return context.getResources().getIdentifier(resName, resType,
                context.getPackageName());
    }

    /**
     * 通过反射读取R类中的资源id，找不到时返回0
     */
    public static int getResIdValue(Context context, String resType,
                                    String resName) {
        Object object = findResourceField(context, resName, resType);
        if (object != null) {
            return ((Integer) object).intValue();
        }
        return 0;
    }

    /**
     * 反射方式获取资源
     */
    @SuppressWarnings("rawtypes")
    private static Object findResourceField(Context context, String resName,
                                            String resType) {
        String packageName = context.getPackageName();
        try {
            Class finalClass = null;
            // The app's package name must match the package of its R class, or Class.forName fails
            // and null is returned.
            Class[] classes = Class.forName(packageName + ".R").getClasses();
            int length = classes.length;
            for (int i = 0; i < length; i++) {
                Class aClass = classes[i];
                // Nested class names look like "pkg.R$layout", so the text after the dollar sign
                // is compared with resType.
                String[] split = aClass.getName().split("\\$");
                if (split.length > 1 && split[1].equals(resType)) {
                    finalClass = classes[i];
                    break;
                }
            }
            // Fields of R are static, so the object passed to get is ignored.
            return finalClass == null ? null : finalClass.getField(resName).get(finalClass);
        } catch (ClassNotFoundException | IllegalAccessException
                | IllegalArgumentException | NoSuchFieldException e1) {
            Logger.log("MResource", "getResId反射方式,Exception="
                    + e1.getMessage());
            e1.printStackTrace();
        }
        return null;
    }

}
