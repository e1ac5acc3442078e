/*
 * Holds one payment record's fields as an immutable value, with enums for its kind and status that
 * convert to and from JSON strings. Reading JSON goes through fromJsonValue, which compares
 * ignoring case, and writing goes through toJsonValue. Instances are assembled with the mutable
 * Builder, whose properties default to null, empty or false, and build turns it into a
 * MailPaymentsMeta once type has been set.
 */
package ru.pelraro.logic.content

data class MailPaymentsMeta(val type: Type,
                            val skin: String,
                            val show: Boolean,
                            val status: Status,
                            val merchantId: String,
                            val paymentURL: String,
                            val detailedURL: String,
                            val amount: String?,
                            val receiver: String?,
                            val currency: String?,
                            val description: String?,
                            val address: String?,
                            val remains: String?,
                            val total: String?,
                            val phone: String?,
                            val period: String?,
                            val payer: String?,
                            val previewImage: String?,
                            val linkReceipt: String?,
                            val linkReceiptPaid: String?,
                            val attachId: String?,
                            val providerLogo: String?,
                            val rechargeThreshold: String?,
                            val amountWithDiscount: String?,
                            val articleKoapDescription: String?,
                            val violationPlace: String?,
                            val CTC: String?,
                            val dateDeadline: String?,
                            val dateDeadlineDiscount: String?,
                            val doneDate: String?,
                            val dateViolation: String?,
                            val photos: List<String>,
                            val latitude: String?,
                            val longitude: String?,
                            val carNumber: String?,
                            val driverLicense: String?) {

    // Only these three kinds are recognized, and any other "@type" string yields no Type at all.
    enum class Type {
        MAILRU_BILL,
        ORDER,
        INVOICE;

        fun toJsonValue(): String = when (this) {
            MAILRU_BILL -> "MailRuBill"
            ORDER -> "Order"
            INVOICE -> "Invoice"
        }

        companion object {
            @JvmStatic
            fun fromJsonValue(jsonValue: String): Type? = values().firstOrNull {
                it.toJsonValue().equals(jsonValue, true)
            }
        }
    }

    // Unlike Type, a status string never fails to parse, because unknown values fall back to
    // DEFAULT.
    enum class Status {
        DEFAULT,
        SUCCESS,
        AWAITING,
        ERROR;

        fun toJsonValue(): String = when (this) {
            DEFAULT -> "default"
            SUCCESS -> "success"
            AWAITING -> "awaiting"
            ERROR -> "error"
        }

        companion object {
            /**
             * Matches ignoring case like Type, but returns DEFAULT instead of null, so "Paid"
             * reads as DEFAULT and "SUCCESS" reads as SUCCESS.
             */
            @JvmStatic
            fun fromJsonValue(jsonValue: String): Status = values().firstOrNull {
                it.toJsonValue().equals(jsonValue, true)
            } ?: DEFAULT
        }
    }

    companion object {
        /**
         * Mutable accumulator for every constructor argument; set the properties in any order,
         * then call build.
         */
        class Builder {
            /**
             * Left null so build can detect that it was never set; it is the only property here
             * without a usable default.
             */
            var type: Type? = null

            /**
             * Non-null properties start empty or false, so a builder that sets only type still
             * produces a complete instance with status DEFAULT.
             */
            var skin: String = ""
            var show = false
            var status = Status.DEFAULT
            var merchantId = ""
            var paymentURL = ""
            var detailedURL = ""
            var amount: String? = null
            var receiver: String? = null
            var currency: String? = null
            /**
             * Typed as non-null String here, so built instances always carry a description and
             * address, empty when unset, even though the class allows null for both.
             */
            var description = ""
            var address = ""
            var remains: String? = null
            var total: String? = null
            var phone: String? = null
            var period: String? = null
            var payer: String? = null
            var previewImage: String? = null
            var linkReceipt: String? = null
            var linkReceiptPaid: String? = null
            var attachId: String? = null
            var providerLogo: String? = null
            var rechargeThreshold: String? = null
            var amountWithDiscount: String? = null
            var articleKoapDescription: String? = null
            var violationPlace: String? = null
            /**
             * Spelled ctc here but passed into the class's CTC property.
             */
            var ctc: String? = null
            var dateDeadline: String? = null
            var dateDeadlineDiscount: String? = null
            var doneDate: String? = null
            var dateViolation: String? = null
            /**
             * This same list object is passed to the built instance, so adding to it after build
             * also changes that instance's photos.
             */
            var photos: MutableList<String> = mutableListOf()
            var latitude: String? = null
            var longitude: String? = null
            var carNumber: String? = null
            var driverLicense: String? = null

            /**
             * Arguments are positional and must follow the constructor's order exactly; a missing
             * type throws IllegalStateException instead of producing a partial object.
             */
            fun build() = MailPaymentsMeta(
                    type ?: throw IllegalStateException("Property \"type\" is mandatory!"),
                    skin, show, status, merchantId,
                    paymentURL, detailedURL, amount, receiver,
                    currency, description, address, remains, total,
                    phone, period, payer, previewImage, linkReceipt,
                    linkReceiptPaid, attachId, providerLogo, rechargeThreshold, amountWithDiscount,
                    articleKoapDescription, violationPlace, ctc, dateDeadline,
                    dateDeadlineDiscount, doneDate, dateViolation, photos, latitude, longitude, carNumber, driverLicense)
        }
    }
}
