package androidx.fragment.app

import android.os.Bundle
import ru.pelraro.util.log.Log

/**
 * Функции-расширения для получения информации о создаваемых фрагментах из состояния активити.
 */
internal fun Bundle.getFragmentsStateList() : List<FragmentBundle> {
    //Фильтруем все состояния фрагментов, которые могут быть null
    return try {
        (this.getParcelable<FragmentManagerState>("android:support:fragments")?.mActive ?: emptyList<FragmentState>())
                //Фильтрация на всех состояниях, у которых не null
                .filter { it.mSavedFragmentState != null }
                //Отображаем полученный список фрагментов в FragmentBundle, помещая туда их имена и бандлы
                .map { FragmentBundle(Log.getLogName(it.mClassName) ?: it.mClassName, it.mSavedFragmentState) }
    } catch (t : Throwable) {
        // Any failure while reading the saved manager state yields an empty list instead of
        // crashing.
        emptyList()
    }
}
