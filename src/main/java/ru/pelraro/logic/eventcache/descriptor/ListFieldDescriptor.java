/*
 * Applies an element descriptor to lists, so hashing, equality, copying and description of a list
 * follow the element rules rather than the elements' own methods. Each interface method delegates
 * to a public list helper, so a subclass can override a helper (as describeList is overridden
 * elsewhere) and change the interface behaviour.
 */
package ru.pelraro.logic.eventcache.descriptor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ListFieldDescriptor<T> extends BaseFieldDescriptor<List<T>> {

    private final FieldDescriptor<T> elementDescriptor;

    public ListFieldDescriptor(FieldDescriptor<T> elementDescriptor) {
        this.elementDescriptor = elementDescriptor;
    }

    /**
     * Follows the List.hashCode formula with descriptor hashes: element hashes 2 and 3 give
     * 31*1+2=33, then 31*33+3=1026; an empty list gives 1.
     */
    public int hashOfList(List<T> s) {
        int hashCode = 1;
        for (T e : s)
            hashCode = 31*hashCode + elementDescriptor.hash(e);
        return hashCode;
    }

    public boolean listsEqual(List<T> o1, List<T> o2) {
        if (o1 == o2)
            return true;
        // The same reference, including two nulls, was already accepted; a null first list is
        // unequal, and differing sizes end the check before any element is compared.
        if (o1 == null || o1.size() != o2.size()) {
            return false;
        }

        Iterator<T> e1 = o1.iterator();
        Iterator<T> e2 = o2.iterator();
        while (e1.hasNext() && e2.hasNext()) {
            T o1Obj = e1.next();
            T o2Obj = e2.next();
            if (!elementDescriptor.isEqual(o1Obj, o2Obj))
                return false;
        }
        return true;
    }

    public List<T> copyList(List<T> originalList) {
        // The result is always a new ArrayList whatever the input list type, and each element is
        // replaced by the element descriptor's copy.
        final List<T> resultList = new ArrayList<>(originalList.size());
        for(T item : originalList) {
            resultList.add(elementDescriptor.copy(item));
        }
        return resultList;
    }

    /**
     * Builds the AbstractCollection-style text: an empty list gives "[]", and elements described
     * as "a" and "b" give "[a, b]".
     */
    public String describeList(List<T> value) {
        Iterator<T> it = value.iterator();
        if (! it.hasNext())
            return "[]";

        StringBuilder sb = new StringBuilder();
        sb.append('[');
        // The loop exits only through the return once the iterator has no next element, so no
        // separator follows the last item.
        for (;;) {
            T e = it.next();
            sb.append(e == this ? "(this Collection)" : elementDescriptor.describe(e));
            if (! it.hasNext())
                return sb.append(']').toString();
            sb.append(',').append(' ');
        }
    }

    @Override
    public int hash(List<T> value) {
        return hashOfList(value);
    }

    @Override
    public boolean isEqual(List<T> value1, List<T> value2) {
        return listsEqual(value1, value2);
    }

    @Override
    public List<T> copy(List<T> value) {
        return copyList(value);
    }
    
    @Override
    public String describe(List<T> item) {
        return describeList(item);
    }
}
