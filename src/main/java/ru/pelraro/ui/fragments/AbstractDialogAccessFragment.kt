/*
 * Base dialog fragment that ties an accessor component, a lifecycle object and an access-processor
 * state to the Android fragment callbacks. On attach it takes the accessor and a result receiver
 * from the host activity, which is expected to be a BaseMailActivity that also implements
 * DialogResultReceiver. On detach it drops them again. Create, destroy and save-state calls are
 * forwarded to the lifecycle first and then to the component. Subclasses receive activity results
 * already converted to RequestCode through onRequestResult.
 */
package ru.pelraro.ui.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatDialogFragment
import ru.pelraro.accessevent.AccessProcessorStateImpl
import ru.pelraro.accessevent.AccessorComponentProvider
import ru.pelraro.accessevent.ExtendedAccessorComponent
import ru.pelraro.accessevent.ExtendedAccessorComponentImpl
import ru.pelraro.accessevent.Lifecycle
import ru.pelraro.accessevent.LifecycleImpl
import ru.pelraro.logic.content.AccessStateVisitorAcceptor
import ru.pelraro.logic.content.AccessibilityErrorDelegate
import ru.pelraro.logic.content.AccessibilityErrorDelegateProvider
import ru.pelraro.logic.content.SimpleAccessor
import ru.pelraro.ui.BaseMailActivity
import ru.pelraro.ui.RequestCode
import ru.pelraro.ui.dialogs.ResultReceiverDialog
import ru.pelraro.ui.fragments.mailbox.AbstractAccessFragmentCore
import ru.pelraro.utils.CastUtils

open class AbstractDialogAccessFragment : AppCompatDialogFragment(), AccessorComponentProvider, AccessStateVisitorAcceptor, AccessibilityErrorDelegateProvider {

    private var resultReceiver: ResultReceiverDialog.DialogResultReceiver? = null
    /**
     * Component built for AbstractAccessFragmentCore. Every callback here goes through
     * extendedAccessorComponent rather than this field, so a subclass that overrides that property
     * replaces it everywhere.
     */
    private val accessorComponentImpl: ExtendedAccessorComponentImpl = ExtendedAccessorComponentImpl(AbstractAccessFragmentCore::class.java)
    private val lifecycle: LifecycleImpl = LifecycleImpl()
    private val _accessProcessorState: AccessProcessorStateImpl = AccessProcessorStateImpl()
    override val accessorComponent: ExtendedAccessorComponent
        get() = extendedAccessorComponent

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycle.onCreate(savedInstanceState)
        // Runs after the lifecycle has been given the same bundle, so the component sees the same
        // saved state.
        extendedAccessorComponent.onAccessEvent(this, savedInstanceState)
    }

    protected fun getAccessLifecycle(): Lifecycle = lifecycle
    protected fun getAccessProcessorState() = _accessProcessorState

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // The component and the processor state each read the accessor from the host activity
        // separately.
        extendedAccessorComponent.setAccessor(obtainAccessor(activity))
        _accessProcessorState.onAccessorSet(obtainAccessor(activity))
        resultReceiver = obtainResultReceiver(activity)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Fallback for when onAttach left no receiver; activity!! expects the fragment to be
        // attached at this point.
        if (resultReceiver == null) {
            resultReceiver = obtainResultReceiver(activity!!)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The raw integer code is converted before it is handed on; the base onRequestResult does
        // nothing with it.
        onRequestResult(RequestCode.from(requestCode), resultCode, data)
    }

    open fun onRequestResult(requestCode: RequestCode, resultCode: Int, data: Intent?) {

    }

    private fun obtainResultReceiver(activity: Activity): ResultReceiverDialog.DialogResultReceiver {
        // A plain cast, so it throws ClassCastException if the host activity does not implement
        // DialogResultReceiver.
        return obtainActivity(activity) as ResultReceiverDialog.DialogResultReceiver
    }

    private fun obtainAccessor(activity: Activity): SimpleAccessor {
        return obtainActivity(activity).simpleAccessor
    }

    private  fun  obtainActivity(activity: Activity) : BaseMailActivity {
        return CastUtils.checkedCastTo(activity, BaseMailActivity::class.java)
    }

    override fun onDetach() {
        super.onDetach()
        // Clears in the reverse order of onAttach: first the receiver, then the processor state,
        // then the component's accessor.
        resultReceiver = null
        _accessProcessorState.onAccessorReset()
        extendedAccessorComponent.clearAccessor()
    }

    override fun onDestroy() {
        super.onDestroy()
        lifecycle.onDestroy()
        // The component is suspended only after the lifecycle has been told about the destroy.
        extendedAccessorComponent.suspend()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        lifecycle.onSaveState(outState)
        extendedAccessorComponent.saveState(outState)
    }

    override fun acceptVisitor(visitor: AccessStateVisitorAcceptor.Visitor) {
        // The visitor sees the processor state first, then the component.
        _accessProcessorState.acceptVisitor(visitor)
        extendedAccessorComponent.acceptVisitor(visitor)
    }

    open val extendedAccessorComponent : ExtendedAccessorComponentImpl get() {
        return accessorComponentImpl
    }

    override fun getErrorDelegate(): AccessibilityErrorDelegate? {
        // Returns null when the fragment is detached or the host is some other activity, instead
        // of casting as obtainActivity does.
        val activity = activity
        return if (activity is BaseMailActivity) {
            activity.accessibilityErrorDelegate
        } else null
    }
}
