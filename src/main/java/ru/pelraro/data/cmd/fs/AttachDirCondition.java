/*
 * Tells the recursive clean-up command where to stop. shouldStop answers for each parent directory
 * met, and equals and hashCode compare the set of attach directories.
 */
package ru.pelraro.data.cmd.fs;

import androidx.annotation.NonNull;

import java.io.File;
import java.util.Set;

import ru.pelraro.logic.content.AttachmentHelper;

/**
 * Lets the removal of emptied parent directories climb only inside the given attach directories,
 * and never remove one of those directories itself.
 */
public class AttachDirCondition implements CleanUpRecursiveCmd.ConditionToStop {

    @NonNull
    private final Set<File> attachDirs;

    public AttachDirCondition(@NonNull Set<File> attachDirs) {
        this.attachDirs = attachDirs;
    }

    @Override
    public boolean shouldStop(@NonNull File currentParent) {
        // An attach directory itself gets false; matching uses File.equals, which compares paths
        // rather than the files on disk.
        if (attachDirs.contains(currentParent)) {
            return false;
        }
        // True once any attach directory passes AttachmentHelper.isInsideDirectory with this
        // parent; an empty set always gives false.
        for (File attachDir : attachDirs) {
            if (AttachmentHelper.isInsideDirectory(attachDir, currentParent)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AttachDirCondition that = (AttachDirCondition) o;
        return attachDirs.equals(that.attachDirs);
    }

    @Override
    public int hashCode() {
        return attachDirs.hashCode();
    }
}
