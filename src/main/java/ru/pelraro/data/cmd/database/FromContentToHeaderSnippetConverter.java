/*
 * The DAO, content and length are fixed at construction, so one converter serves every header of
 * that content. Each convert call rebuilds the snippet and compares it with the header's current
 * one before any write.
 */
package ru.pelraro.data.cmd.database;

import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import org.jsoup.Jsoup;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.util.HtmlToPlainBodyConverter;

/**
 * Builds the snippet of a message header from its loaded content: the plain body, or the HTML body
 * turned into text when there is no plain one, with runs of whitespace collapsed and cut to the
 * snippet length. The header row is written through the DAO only when its snippet changes.
 */
public class FromContentToHeaderSnippetConverter<T extends MailMessage, ID> {

    private final Dao<T, ID> dao;
    private final MailMessageContent content;
    private final int snippetLength;

    public FromContentToHeaderSnippetConverter(Dao<T, ID> dao, MailMessageContent content, int snippetLength) {
        this.dao = dao;
        this.content = content;
        this.snippetLength = snippetLength;
    }

    public void convert(T header) throws SQLException {
        String snippet = buildSnippet();
        // A null snippet means there is no usable body text, so the stored snippet is kept rather
        // than cleared; equal text skips the DAO write.
        if (snippet == null || snippet.equals(header.getSnippet())) {
            return;
        }
        header.setSnippet(snippet);
        dao.update(header);
    }

    private String buildSnippet() {
        String text = content.getBodyPlain();
        // The HTML body is parsed only when the plain body is null or empty, and the converter
        // also receives snippetLength.
        if (TextUtils.isEmpty(text) && !TextUtils.isEmpty(content.getBodyHTML())) {
            text = new HtmlToPlainBodyConverter().convert(Jsoup.parse(content.getBodyHTML()), snippetLength);
        }
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        // Example: "Hi\n\n  there " becomes "Hi there". Trimming happens before the cut, so
        // leading whitespace does not use up the length.
        String snippet = text.replaceAll("\\s+", " ").trim();
        // With snippetLength 5, "Hello world" becomes "Hello"; a text of 5 characters or fewer is
        // kept whole.
        if (snippet.length() > snippetLength) {
            snippet = snippet.substring(0, snippetLength);
        }
        return snippet;
    }
}
