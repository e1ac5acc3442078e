/*
 * Abstract, serializable description of a piece of advertising content, made up of its type and ad
 * location, where each subclass picks which visitor method it calls. Visitor lets callers work out
 * one value per kind: visitLocation receives only the location, while visitDetails also receives
 * accounts, placement categories, mail item details and list size. Equality needs the same runtime
 * class, type and location.
 */
package ru.pelraro.data.cmd.database;

import java.io.Serializable;
import java.util.Collection;
import java.util.Objects;

import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.logic.content.Advertising;
import ru.pelraro.logic.content.MailItemTransactionCategory;

public abstract class AdvertisingContentInfo implements Serializable {

    private static final long serialVersionUID = 6247144948637651065L;
    private final Advertising.Type mType;
    private final AdLocation mLocation;

    AdvertisingContentInfo(Advertising.Type type, AdLocation location) {
        mType = type;
        mLocation = location;
    }

    public Advertising.Type getType() {
        return mType;
    }

    public AdLocation getLocation() {
        return mLocation;
    }

    /**
     * Double dispatch: each subclass calls the visitor method that matches its kind and returns
     * that method's result.
     */
    public abstract <V> V acceptVisitor(Visitor<V> visitor);

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AdvertisingContentInfo that = (AdvertisingContentInfo) o;

        if (mType != that.mType) return false;
        return Objects.equals(mLocation, that.mLocation);

    }

    @Override
    public int hashCode() {
        // hashCode dereferences both fields, so it needs a non-null type and location, even though
        // equals accepts a null location through Objects.equals.
        int result = mType.hashCode();
        result = 31 * result + mLocation.hashCode();
        return result;
    }

    public interface Visitor<T> {
        T visitLocation(AdLocation location);

        T visitDetails(AdLocation adLocation,
                       Collection<String> accounts,
                       Collection<MailItemTransactionCategory> categoriesForPlacement,
                       String mailItemDetails,
                       Advertising.MailListSize mailListSize);
    }
}
