/*
 * Checks three recipient lists and reports which field holds malformed addresses. Each list is
 * reduced to its invalid tokens by getErrorTokens, and the number of lists left empty picks the
 * result.
 */
package ru.pelraro.ui.fragments.mailbox.newmail;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.auth.Authenticator;
import ru.pelraro.registration.validator.UserDataValidator;
import ru.pelraro.utils.rfc822.Rfc822Token;

public class EmailAddressesValidator extends UserDataValidator<EmailAddresses>{
    @Override
    public Result getValidationResult(EmailAddresses arg) {
        List<Rfc822Token> to = getErrorTokens(arg.getTo());
        List<Rfc822Token> cc = getErrorTokens(arg.getCc());
        List<Rfc822Token> bcc = getErrorTokens(arg.getBcc());
        // Zero or one empty list means two or three fields have bad addresses, which gives the
        // generic message. Exactly two empty lists means one field is at fault: for example, two
        // bad To tokens with clean Cc and Bcc give the To multiple-error string. Three empty lists
        // means every address is valid.
        switch (countEmptyLists(to, cc, bcc)) {
            case 1:
            case 0:
                return new ResStrResult(R.string.new_mail_field_many_error_multiple);
            case 2:
                if (!to.isEmpty()) {
                    return new ResStrResult(to.size() == 1 ?
                    R.string.new_mail_field_to_error_single : R.string.new_mail_field_to_error_multiple);
                } else if(!cc.isEmpty()) {
                    return new ResStrResult(cc.size() == 1 ?
                            R.string.new_mail_field_cc_error_single: R.string.new_mail_field_cc_error_multiple);
                } else if (!bcc.isEmpty()) {
                    return new ResStrResult(bcc.size() == 1 ?
                            R.string.new_mail_field_bcc_error_single: R.string.new_mail_field_bcc_error_multiple);
                }
            // Case 2 falls through to here only when no list is non-empty, which cannot happen
            // with exactly two empty lists.
            case 3:
            default:
                return new OkResult();
        }
    }

    private int countEmptyLists(List... lists) {
        int count = 0;
        for (List list : lists) {
            if (list.isEmpty()) {
                count++;
            }
        }
        return count;
    }

    public static List<Rfc822Token> getErrorTokens(List<Rfc822Token> cc) {
        List<Rfc822Token> errorTokens = new ArrayList<>();
        for (Rfc822Token token : cc) {
            if (!Authenticator.MailAddressValidator.isValid(token.getAddress())) {
                errorTokens.add(token);
            }
        }
        return errorTokens;
    }
}
