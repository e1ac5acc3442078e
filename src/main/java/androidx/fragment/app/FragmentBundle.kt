package androidx.fragment.app

import android.os.Bundle

/**
 * Класс для описания параметров Bundle для Fragment.
 *
 * [readableName] - Дружественное имя, получаемое методом getLogName.
 * [bundle] - Bundle с параметрами нужного Fragment.
 */
internal data class FragmentBundle(val readableName : String, val bundle : Bundle)
