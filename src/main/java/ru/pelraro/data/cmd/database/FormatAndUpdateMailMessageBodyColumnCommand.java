/*
 * Turns a message's raw HTML body into formatted HTML and stores it in the formatted_html_body
 * column of the matching MailMessageContent row. The constructor builds an HtmlFormatter once and
 * decides, from the taxi setting in the app configuration, whether the calendar thumbnail is
 * embedded. execute then formats getBodyHTML() and writes the result by _id. It returns the
 * formatted string as the response payload rather than the row count.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;

import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.logic.content.HtmlFormatter;
import ru.pelraro.utils.Locator;

public class FormatAndUpdateMailMessageBodyColumnCommand extends DatabaseCommandBase<MailMessageContent, MailMessageContent, Integer> {

    private HtmlFormatter formatter;

    public FormatAndUpdateMailMessageBodyColumnCommand(Context context, MailMessageContent params) {
        super(context, MailMessageContent.class, params);
        // The setting is read once, at construction, and the formatter keeps the chosen thumbnail
        // for the life of this command.
        boolean isTaxiEnabled = Locator.from(context)
                                       .locate(ConfigurationRepository.class)
                                       .getConfiguration()
                                       .isTaxiEnabled();
        String calendarThumbnail;

        // The calendar thumbnail is left out when the taxi meta is shown instead
        if (!isTaxiEnabled || TextUtils.isEmpty(params.getRawTaxiMeta())) {
            calendarThumbnail = params.getCalendarHtmlThumbnail();
        } else {
            calendarThumbnail = "";
        }
        formatter = new HtmlFormatter(getContext(), new HtmlFormatter.FormatterParams(context), calendarThumbnail);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailMessageContent, Integer> execute(Dao<MailMessageContent, Integer> dao) throws SQLException {
        String helper = formatter.format(getParams().getBodyHTML()).getHtml();
        UpdateBuilder<MailMessageContent, Integer> updateBuilder = dao.updateBuilder();
        // Wrapping the HTML in a SelectArg binds it as a statement argument, so quotes and other
        // characters in the markup are not spliced into the SQL text.
        updateBuilder.updateColumnValue("formatted_html_body", new SelectArg(helper));
        updateBuilder.where().eq("_id", getParams().getId());

        updateBuilder.update();
        // The update count is discarded; callers read the formatted HTML from the payload, which
        // is returned even when no row had this id.
        return new AsyncDbHandler.CommonResponse<MailMessageContent, Integer>(helper);
    }
}
