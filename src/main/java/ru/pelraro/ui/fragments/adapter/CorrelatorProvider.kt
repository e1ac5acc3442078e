/*
 * Turns an ads provider's correlator setting into a Correlator. SINGLE gives a new instance on
 * each call, COMMON gives one shared instance, and a missing or other setting gives null.
 */
package ru.pelraro.ui.fragments.adapter

import com.google.android.gms.ads.Correlator
import javax.annotation.Nullable
import ru.pelraro.data.entities.AdsProvider

class CorrelatorProvider {
    object CommonCorrelator {
        /**
         * Created once with the object, so every COMMON_CORRELATOR lookup returns this same
         * instance.
         */
        private val correlator: Correlator = Correlator()
        fun getCorrelator(): Correlator {
            return correlator
        }
    }

    companion object {
        @Nullable
        @JvmStatic
        fun getCorrelator(provider: AdsProvider): Correlator? {
            val providerConfiguration = provider.advertizingCorrelator
                    ?: return null
            when (providerConfiguration) {
                AdsProvider.CorrelatorType.SINGLE_CORRELATOR -> return Correlator()
                AdsProvider.CorrelatorType.COMMON_CORRELATOR -> return CommonCorrelator.getCorrelator()
                else -> return null
            }
        }
    }
}
