/*
 * Matches statuses by class and tags each match with MAIL_SPECIFIC_ERROR: the constructor collects
 * the classes, wraps each one with that meta, and passes the array to the superclass.
 */
package ru.pelraro.serverapi;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.network.CommandStatusMessageGenerator;
import ru.pelraro.network.NetworkCommandStatus;
import ru.pelraro.utils.ArrayUtils;

public class OtherStatus extends CommandStatusMessageGenerator.ClassEquals {

    public OtherStatus() {
        super(buildClassAndMeta(collectErrorClasses()));
    }

    private static Class<?>[] collectErrorClasses() {
        // getClasses yields public member classes, inherited ones included; FOLDER_ACCESS_DENIED
        // is appended after them.
        return ArrayUtils.concat(MailCommandStatus.class.getClasses(), new Class<?>[]{
                NetworkCommandStatus.FOLDER_ACCESS_DENIED.class
        });
    }

    private static ClassAndMeta[] buildClassAndMeta(Class<?>[] statuses) {
        List<ClassAndMeta> statusClassList = new ArrayList<>();
        for (Class<?> statusClass : statuses) {
            statusClassList.add(new ClassAndMeta(statusClass, "MAIL_SPECIFIC_ERROR"));
        }
        return statusClassList.toArray(new ClassAndMeta[statusClassList.size()]);
    }

}
