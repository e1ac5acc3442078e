/*
 * Reads a file, parses its text as a mail-app configuration JSON and keeps only the mapped string
 * resources, returning Translations with no source text.
 */
package ru.pelraro.config.translations;

import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.config.AnalyticsSenderStub;
import ru.pelraro.config.MailAppConfigurationParser;
import ru.pelraro.config.dto.DTOStringsMapper;
import ru.pelraro.data.cmd.fs.ReadFileCommand;
import ru.pelraro.mailapp.DTOConfigurationImpl;
import ru.pelraro.mailapp.RequiredFieldException;

public class ReadTranslationsCommand extends ReadFileCommand<Translations> {

    public ReadTranslationsCommand(String path) {
        super(path);
    }

    @Nullable
    @Override
    protected Translations parseContent(String content) {
        return parseTranslations(content);
    }

    @Nullable
    protected Translations parseTranslations(String content) {
        // Malformed JSON or a missing required field gives null instead of an exception; the
        // repository then treats the cache as absent and fetches remotely.
        try {
            JSONObject root = new JSONObject(content);
            DTOConfigurationImpl dtoConfig = new MailAppConfigurationParser(new AnalyticsSenderStub()).parse(root);
            return new Translations(new DTOStringsMapper().map(dtoConfig.getConfig().getResources().getStrings()), null);
        } catch (JSONException | RequiredFieldException e) {
            return null;
        }
    }
}
