package ru.pelraro.util;

/**
 * Each method compares two fixed string literals, so its result never changes at run time. Only
 * isMyCom and isRelease return true.
 */
public class BuildVariantHelper {

    public static boolean isItaliaOnline() {
        return "my_com".equals("italia_online");
    }

    public static boolean isHotmail() {
        return "my_com".equals("hotmail");
    }

    public static boolean isWirtualnaPl() {
        return "my_com".equals("wirtualna_pl");
    }

    public static boolean isMyCom() {
        return "my_com".equals("my_com");
    }

    public static boolean isMailRu() {
        return "my_com".equals("mail_ru");
    }

    public static boolean isMailUiTest() {
        return "release".equals("mailUiTest");
    }

    public static boolean isFly() {
        return "my_com".equals("fly");
    }

    public static boolean isAlice() {
        return "my_com".equals("alice");
    }

    public static boolean isRelease() {
        return "release".equals("release");
    }
}
