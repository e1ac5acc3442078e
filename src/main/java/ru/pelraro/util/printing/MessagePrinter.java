/*
 * Renders a mail message into printable HTML and sends it to the Android print framework.
 * buildHtml fills the ##...## placeholders of a fixed template from the message content.
 * createWebView then loads the result into an off-screen WebView. Only after the page finishes
 * loading does printView hand that WebView's print adapter to PrintManager. The protected factory
 * methods let a subclass swap the base URL, context or print adapter.
 */
package ru.pelraro.util.printing;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.my.mail.R;

import java.util.List;

import ru.pelraro.data.entities.Attach;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.util.DateFormat;

/**
 * This class is responsible for printing page
 */
public class MessagePrinter {
    private Context context;
    /**
     * Source of every value placed into the template, including the raw HTML body and the
     * attachment list.
     */
    private MailMessageContent content;

    public MessagePrinter(Context context, MailMessageContent content) {
        this.context = context;
        this.content = content;
    }

    /**
     * The activity is held until onPageFinished because PrintManager is obtained from it, not from
     * the stored context.
     */
    public void printWithPrintManager(final Activity activity) {
        createWebView(new WebViewClient() {
            // Returning false lets the WebView itself load any URL the page navigates to.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }

            // Printing starts here so the adapter is created from the fully loaded page.
            @Override
            public void onPageFinished(WebView view, String url) {
                printView(view, activity);
            }
        });
    }

    /**
     * Returns the complete document. Header fields are HTML-escaped, while the message body is
     * inserted as HTML.
     */
    private String buildHtml() {
        // The logo uses a relative path, so it resolves against the base URL given to
        // loadDataWithBaseURL.
        String html = "<!DOCTYPE html>\n"
                + "<html>\n"
                + "<head>\n"
                + "  <meta charset=\"utf-8\" />\n"
                + "\t<title>##SingleProductName## <!--{ Письмо от }--> ##From##</title>\n"
                + "  <style type=\"text/css\">\n"
                + "    html, body{\n"
                + "      font: 12px Arial, sans-serif;\n"
                + "      background: #ffffff;\n"
                + "      color: #000000;\n"
                + "      margin: 0px;\n"
                + "      padding: 0px;\n"
                + "    }\n"
                + "    a{\n"
                + "       color: #2C5D92;\n"
                + "    }\n"
                + "    a:visited{\n"
                + "      color: #2C5D92;\n"
                + "    }\n"
                + "    a:active{\n"
                + "      color: #2C5D92;\n"
                + "    }\n"
                + "    pre {\n"
                + "      font-family: Tahoma, Verdana, sans-serif; \n"
                + "      font-size: 10pt;\n"
                + "    }\n"
                + "    td{\n"
                + "      font-size: 12px; \n"
                + "      font-family: Arial, sans-serif;\n"
                + "    }\n"
                + "    .print-body{\n"
                + "      margin: 55px 60px 65px;\n"
                + "    }\n"
                + "    .print-header{\n"
                + "      color: #a1a1a1;\n"
                + "      margin-bottom: 28px; \n"
                + "      border-bottom: 2px solid #a1a1a1;\n"
                + "      padding-bottom: 24px;\n"
                + "    }\n"
                + "    .print-header__titles{\n"
                + "      text-align: right;   \n"
                + "      text-align: left;\n"
                + "      font-size: 19px;\n"
                + "    }\n"
                + "    .print-header__row{\n"
                + "      font-size: 19px;\n"
                + "      margin-top: 8px;\n"
                + "    }\n"
                + "    .print-header__row_first{\n"
                + "      margin-top: 15px;\n"
                + "    }\n"
                + "    .print-header__logo{\n"
                + "      float: right;\n"
                + "      width: 190px;\n"
                + "      margin-top: 3px;\n"
                + "    }\n"
                + "    .subject{\n"
                + "      color:#333333; \n"
                + "      font-size: 32px;\n"
                + "      margin-top: 4px;\n"
                + "    } \n"
                + "  </style>\n"
                + "  <style type=\"text/css\" media=\"print\">\n"
                + "    html, body{\n"
                + "      font: 12px Arial, sans-serif;\n"
                + "    }\n"
                + "    .print-body{\n"
                + "      margin: 0;\n"
                + "    }\n"
                + "    .subject{\n"
                + "      font-size: 15pt;\n"
                + "    }\n"
                + "    .print-header__row{\n"
                + "      font-size: 9pt;\n"
                + "    }\n"
                + "    .print-header__titles{\n"
                + "      font-size: 9pt;\n"
                + "    }\n"
                + "    .print-header{\n"
                + "      margin-bottom: 22.5px;\n"
                + "      padding-bottom: 22.5px;\n"
                + "    }\n"
                + "    .print-header__logo_mycom{\n"
                + "      width: 87pt;\n"
                + "    }\n"
                + "    .print-header__logo_mail{\n"
                + "      width: 100.5pt;\n"
                + "    }\n"
                + "  </style>\n"
                + "\n"
                + "</head>\n"
                + "\n"
                + "<div class=\"print-body\">\n"
                + "  <div class=\"print-header\">\n"
                + "    <img src=\"print_logo.png\" class=\"print-header__logo\"/>\n"
                + "    <div class=\"print-header__titles\">\n"
                + "      <div>##Date##</div>\n"
                + "      <div class=\"subject\"><!-- IF Subject -->##Subject##<!-- ELSE --><!--{ &lt;Без темы&gt; }--><!-- /IF --></div>\n"
                + "    </div>\n"
                + "    <!-- IF FromFull -->\n"
                + "      <div class=\"print-header__row print-header__row_first\"><!--{ От: }--> ##FromFull##</div>  \n"
                + "    <!-- /IF FromFull -->\n"
                + "    <!-- IF To -->\n"
                + "      <div class=\"print-header__row\"><!--{ Кому: }--> ##To##</div> \n"
                + "  </div>\n"
                + "\n"
                + "  <table border=\"0\" cellspacing=\"0\" cellpadding=\"2\" width=\"100%\">\n"
                + "    <tr>\n"
                + "      <td>\n"
                + "        <style type=\"text/css\">##style_for_message##</style>\n"
                + "        <div id=\"viewmessagebody\">\n"
                + "          <div id=\"viewmessagebody_BODY\">##let_body##</div>\n"
                + "        </div>\n"
                + "      </td>\n"
                + "    </tr>\n"
                + "  </table>\n"
                + "  ##ATTACH_INFO##\n"
                + "</div>\n"
                + "</body>\n"
                + "</html>";
        // Replacements run in order, and the body is substituted after the header tokens, so
        // header placeholders that appear inside message text stay literal. An empty or null
        // subject is replaced by the mailbox_mailmessage_empty_subject string instead of an
        // escaped empty value. For example, the subject "A < B" becomes "A &lt; B".
        html = html.replace("##Date##", DateFormat.getInstance().format(content.getFullDate(), getContext()))
                .replace("##From##", TextUtils.htmlEncode(content.getFrom()))
                .replace("##SingleProductName##", getContext().getString(R.string.app_name) + " " + getContext().getString(R.string.mailbox_fwd_mail_message_utils_mail_from))
                .replace("##Subject##", TextUtils.isEmpty(content.getSubject()) ? getContext().getString(R.string.mailbox_mailmessage_empty_subject) : TextUtils.htmlEncode(content.getSubject()))
                .replace("##FromFull##", getContext().getString(R.string.mailbox_from) + " " + TextUtils.htmlEncode(content.getFromFull()))
                .replace("##To##", getContext().getString(R.string.mailbox_to) + " " + TextUtils.htmlEncode(content.getTo()))
                .replace("##let_body##", content.getBodyHTML());
        // Without attachments the ##ATTACH_INFO## token is replaced by an empty string, so it
        // never appears on the printed page.
        return content.getAttachCount() > 0 ? html.replace("##ATTACH_INFO##", buildAttachmentsHtml()) : html.replace("##ATTACH_INFO##", "");
    }

    /**
     * Builds a ruled-off unordered list with one li per attachment whose disposition is
     * ATTACHMENT.
     */
    private String buildAttachmentsHtml() {
        StringBuilder builder = new StringBuilder();
        for (Attach attach : (List<Attach>) content.getAttachList(Attach.Disposition.ATTACHMENT)) {
            // Names are HTML-escaped, so a file called "a&b.pdf" prints as written instead of
            // being parsed as markup.
            builder.append("<li>" + TextUtils.htmlEncode(attach.getFullName()) + "</li>\n");
        }
        return ("    <style>\n"
                + "      li{margin:5px 0;}\n"
                + "    </style>\n"
                + "    <hr size=\"3\" noshade=\"\" color=\"#333333\" />\n"
                + "    \n"
                + "    <ul>\n"
                + "      ##ATTACHES##    </ul>\n"
                + "  <!-- /IF -->\n").replace("##ATTACHES##", builder.toString());
    }

    /**
     * Loading is asynchronous; the returned WebView is not ready to print until the client's
     * onPageFinished fires.
     */
    protected WebView createWebView(final WebViewClient webViewClient) {
        WebView page = new WebView(getContext());
        page.setWebViewClient(webViewClient);
        String html = buildHtml();

        // A base URL lets relative resources in the template resolve. The content is decoded as
        // UTF-8 to match the template's meta charset.
        page.loadDataWithBaseURL(getBaseUrl(), html, "text/html", "UTF-8", null);
        return page;
    }

    /**
     * PrintManager and the no-argument WebView.createPrintDocumentAdapter are available from API
     * 19, which the annotation records for lint.
     */
    @TargetApi(19)
    private void printView(WebView page, Activity activity) {
        PrintDocumentAdapter printAdapter = createPrintAdapter(page);
        PrintManager manager = (PrintManager) activity.getSystemService(Context.PRINT_SERVICE);

        // The job name joins the app name and the raw subject. Default PrintAttributes leave paper
        // and colour choices to the system print dialog.
        manager.print(getContext().getString(R.string.app_name) + " - " + content.getSubject(), printAdapter, new PrintAttributes.Builder().build());
    }

    /**
     * Protected so a subclass can return a different adapter for the same page.
     */
    @TargetApi(19)
    protected PrintDocumentAdapter createPrintAdapter(WebView page) {
        return page.createPrintDocumentAdapter();
    }

    protected String getBaseUrl() {
        return "file:///android_asset/";
    }

    /**
     * Every string resource and the WebView are created from this context, so a subclass
     * overriding it changes both.
     */
    protected Context getContext() {
        return context;
    }
}
