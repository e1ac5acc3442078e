/*
 * Writes the listed advertising-related tables to a text file as tab-separated rows. execute
 * passes the output file and this command, as the writer, to DumpWriter, and wraps the outcome in
 * a response; an IOException becomes an error response instead of being thrown. write emits, for
 * each listed entity class, its table name, its column names, each row and then an empty line.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;

import ru.pelraro.data.cmd.fs.DumpWriter;
import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.data.entities.AdsCard;
import ru.pelraro.data.entities.AdsCardImage;
import ru.pelraro.data.entities.AdsProvider;
import ru.pelraro.data.entities.AdsStatistic;
import ru.pelraro.data.entities.AdvertisingBanner;
import ru.pelraro.data.entities.AdvertisingSettingsImpl;
import ru.pelraro.data.entities.BannersContent;
import ru.pelraro.logic.content.Interstitial;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "MakeDatabaseDumpCommand")
public class MakeDatabaseDumpCommand extends DatabaseCommandBase<File, BannersContent, Integer> implements DumpWriter.WriterUser {

    private static final Log log = Log.getLog(MakeDatabaseDumpCommand.class);

    /**
     * The order here is the order of sections in the dump. Each class must carry a DatabaseTable
     * annotation, because its tableName is used directly in the raw select.
     */
    private static final Class<?>[] dumpedTables = {
            AdLocation.class,
            BannersContent.class,
            Interstitial.class,
            AdvertisingSettingsImpl.class,
            AdvertisingBanner.class,
            AdsProvider.class,
            AdsStatistic.class,
            AdsCard.class,
            AdsCardImage.class
    };

    private final DumpWriter dumpWriter = new DumpWriter();

    public MakeDatabaseDumpCommand(Context context, File outputFile) {
        super(context, BannersContent.class, outputFile);
    }

    @Override
    public AsyncDbHandler.CommonResponse<BannersContent, Integer> execute(Dao<BannersContent, Integer> dao) throws SQLException {
        try {
            return new AsyncDbHandler.CommonResponse<>(dumpWriter.dumpToFile(getParams(), this));
        } catch (IOException e) {
            log.e("Cannot dumb database", e);
            return new AsyncDbHandler.CommonResponse<>(e);
        }
    }

    @Override
    public void write(PrintWriter printWriter) {
        for (Class<?> clazz : dumpedTables) {
            Dao dao = getDao(clazz);
            final DatabaseTable tableAnnotation = clazz.getAnnotation(DatabaseTable.class);
            final String tableName = tableAnnotation.tableName();
            GenericRawResults results;
            try {
                results = dao.queryRaw("select * from " + tableName);
            } catch (SQLException e) {
                writeRow(printWriter, "Query failed");
                continue;
            }
            writeRow(printWriter, tableName);
            writeRow(printWriter, results.getColumnNames());
            for (Object row : results) {
                writeRow(printWriter, (String[]) row);
            }

            writeRow(printWriter, new String[]{});
        }
    }

    /**
     * Tabs inside values become spaces so they cannot shift columns, and null values print as the
     * text null. An empty row yields only a newline, which is what separates tables.
     */
    private void writeRow(PrintWriter printWriter, String... row) {
        for (int i = 0; i < row.length; i++) {
            String column = row[i];
            printWriter.append(column == null ? "null" : column.replace('\t', ' '));
            if (i < row.length - 1) {
                printWriter.append('\t');
            }
        }
        printWriter.append('\n');
    }

}
