/*
 * Accessor that returns the single holder given at construction for every callback instead of
 * creating one per callback; that holder's error listener also goes to the superclass.
 */
package ru.pelraro.logic.content;

public class PersistentHolderAccessor extends SimpleAccessor implements UseCaseAccessor {

    private final AccessCallBackHolder callBackHolder;

    public PersistentHolderAccessor(AccessCallBackHolder callBackHolder, DataManager dataManager) {
        super(callBackHolder.getErrorListener(), dataManager);
        this.callBackHolder = callBackHolder;
    }

    @Override
    AccessCallBackHolder createHolder(AccessCallBack callback) {
        return callBackHolder;
    }
}
