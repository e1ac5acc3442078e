/*
 * Turns each installed-package entry into a PackageCheckerItem, keeping list order and size.
 */
package ru.pelraro.config.dto;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.config.Configuration.PackageCheckerItem;
import ru.pelraro.mailapp.DTOConfiguration.Config.InstalledPackages;

public class DTOPackageCheckerItemMapper implements DTOMapper<List<InstalledPackages>, List<PackageCheckerItem>> {

    @Override
    public List<PackageCheckerItem> map(List<InstalledPackages> source) {
        // The list is presized to the source, and a null source throws NullPointerException here.
        List<PackageCheckerItem> list = new ArrayList<>(source.size());
        for (InstalledPackages item : source) {
            // The parser keeps the entry's "name" (its label) as its version.
            list.add(new PackageCheckerItem(item.getVersion(), item.getPackageName()));
        }
        return list;
    }
}
