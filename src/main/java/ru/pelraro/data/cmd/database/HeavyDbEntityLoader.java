/*
 * Loads one entity row whose large text columns may be too big to read in a single query. load
 * first asks the database for the byte length of each heavy column under the given where. If the
 * lengths sum to at most MAX_CONTENT_SIZE, it reads the light and heavy columns in one query.
 * Otherwise it reads the light columns alone, then fills each heavy column from several substr()
 * reads of its blob form, collected in a byte buffer and decoded to a String. The sizes map must
 * be filled before any chunk is read, because the chunk reads depend on it.
 */
package ru.pelraro.data.cmd.database;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Transformer;

public class HeavyDbEntityLoader<Entity, Id> {

    /**
     * 2045 * 1024 = 2,094,080 bytes; a summed heavy size above this switches load to the chunked
     * path.
     */
    private static final int MAX_CONTENT_SIZE = 2045 * 1024;
    private static final int MAX_PAGE_SIZE = 1024 * 1024 * 2;
    private static final int MAX_PAGES = 6;
    /**
     * Added to a column's size before dividing by MAX_PAGE_SIZE when choosing how many chunks to
     * read.
     */
    private static final int ROW_OVERHEAD = 3072;

    private final Dao<Entity, Id> dao;
    private final String tableName;
    private final List<? extends HeavyColumn<Entity>> heavyColumns;
    private final List<String> lightColumns;
    private final Where<Entity, Id> where;
    /**
     * Maps each column name to its byte length. fetchColumnSizes fills it on each load, and
     * readColumnContent reads its sizes from here.
     */
    private Map<String, Integer> columnSizes = new HashMap<String, Integer>();

    public HeavyDbEntityLoader(Dao<Entity, Id> dao, String tableName, List<? extends HeavyColumn<Entity>> heavyColumns, List<String> lightColumns, Where<Entity, Id> where) {
        this.dao = dao;
        this.tableName = tableName;
        this.heavyColumns = heavyColumns;
        this.lightColumns = lightColumns;
        this.where = where;
    }

    public Entity load() throws SQLException {
        // Sizes must be fetched first, because both the choice of path and readColumnContent
        // depend on them; when no row matches, no sizes are stored.
        fetchColumnSizes(extractColumnNames(heavyColumns));
        if (totalContentSize() > MAX_CONTENT_SIZE) {
            return loadFullEntity();
        } else {
            return loadLightEntity();
        }
    }

    private int totalContentSize() {
        int sum = 0;
        for (int size : columnSizes.values()) {
            sum += size;
        }
        return sum;
    }

    private Entity loadLightEntity() throws SQLException {
        QueryBuilder<Entity, Id> queryBuilder = dao.queryBuilder()
                .selectColumns(buildLightColumnNames());
        queryBuilder.setWhere(where);
        return queryBuilder.queryForFirst();
    }

    /**
     * Light columns come first, then each heavy column's name, so the single query in
     * loadLightEntity fills the heavy fields as well.
     */
    private List<String> buildLightColumnNames() {
        List<String> lightColumnsWithHeavy = new ArrayList<String>();
        lightColumnsWithHeavy.addAll(lightColumns);
        lightColumnsWithHeavy.addAll(CollectionUtils.collect(heavyColumns, new Transformer() {
            @Override
            public Object transform(Object input) {
                return columnName((HeavyColumn<Entity>) input);
            }

            public String columnName(HeavyColumn<Entity> column) {
                return column.getColumnName();
            }
        }));
        return lightColumnsWithHeavy;
    }

    private Entity loadFullEntity() throws SQLException {
        // Reads the light columns first, then fills the heavy ones chunk by chunk into that same
        // entity.
        return fillHeavyColumns(queryPlainEntity());
    }

    private Entity queryPlainEntity() throws SQLException {
        QueryBuilder<Entity, Id> queryBuilder = dao.queryBuilder()
                .selectColumns(lightColumns);
        queryBuilder.setWhere(where);
        return queryBuilder.queryForFirst();
    }

    @Nullable
    private Entity fillHeavyColumns(Entity entity) throws SQLException {
        // Stops at the first heavy column whose read fails and returns null for the whole entity,
        // even if earlier columns were already set.
        for(HeavyColumn<Entity> column : heavyColumns) {
            String content = readColumnContent(column.getColumnName());
            if (content == null) {
                return null;
            }
            column.setToContent(entity, content);
        }
        return entity;
    }

    // Reads the column content in several substr() chunks instead of one query
    @Nullable
    private String readColumnContent(String columnName) throws SQLException {
        int contentSize = columnSizes.get(columnName);
        // A zero size, which also covers a NULL column, gives an empty string without running any
        // chunk query.
        if (contentSize == 0) {
            return "";
        }
        // The chunk count is ceil((size + ROW_OVERHEAD) / MAX_PAGE_SIZE), at least 1 and at most
        // MAX_PAGES. E.g. 5,000,000 bytes gives 5,003,072 / 2,097,152 ≈ 2.39, so 3 chunks. Past
        // the cap, each chunk grows beyond MAX_PAGE_SIZE instead of more chunks being added.
        int requiredPages = (int) Math.min(Math.max(Math.ceil((double)(contentSize + ROW_OVERHEAD) / MAX_PAGE_SIZE), 1), MAX_PAGES);
        // The capacity is the byte length measured on the blob form, which matches what substr on
        // that blob returns.
        ByteBuffer contentBuffer = ByteBuffer.allocate(contentSize);
        int[] chunkSizes = splitIntoChunks(contentSize, requiredPages);
        // SQLite substr positions start at 1, and each chunk begins right after the previous one:
        // for the 3 chunks above, at 1, 1,666,668 and 3,333,335.
        int startIndex = 1;
        try {
            for (int chunkSize : chunkSizes) {
                byte[] bytes = readContentChunk(columnName, startIndex, chunkSize);
                if (bytes != null) {
                    contentBuffer.put(bytes);
                }
                startIndex += chunkSize;
            }
        } catch (IllegalStateException e) {
            return null;
        }
        // The collected bytes are decoded with the platform default charset.
        return new String(contentBuffer.array(), Charset.defaultCharset());
    }

    @Nullable
    private byte[] readContentChunk(String column, int startIndex, int chunkSize) throws SQLException {
        GenericRawResults<Object[]> rows = dao.queryRaw(buildChunkQuery(column, startIndex, chunkSize), new DataType[]{DataType.BYTE_ARRAY});
        // Only the single blob value of the first result row is used.
        return (byte[]) rows.getFirstResult()[0];
    }

    private void fetchColumnSizes(String ... columns) throws SQLException {
        if (columns.length > 0) {
            // One query gets every heavy column's length, e.g. SELECT length(cast(a as
            // blob)),length(cast(b as blob)) FROM `t` WHERE ...; casting to blob makes length
            // count bytes, not characters.
            String query = "SELECT " + TextUtils.join(",", buildLengthQueries(columns)) + " " + buildFromClause();
            String[] columnSizes = dao.queryRaw(query).getFirstResult();
            if (columnSizes != null) {
                for (int i = 0; i < columns.length; i++) {
                    // Result values come back in the same order as the column names, so index i
                    // matches columns[i].
                    this.columnSizes.put(columns[i], parseColumnSize(columnSizes[i]));
                }
            }
        }
    }

    private String[] buildLengthQueries(String[] columns) {
        String[] order = new String[columns.length];
        for (int i = 0; i < columns.length; i++) {
            order[i] = String.format(Locale.ENGLISH, "length(cast(%s as blob))", columns[i]);
        }
        return order;
    }

    private String[] extractColumnNames(List<? extends HeavyColumn<Entity>> heavyColumns) {
        String[] array = new String[heavyColumns.size()];
        for (int i = 0; i < heavyColumns.size(); i++) {
            array[i] = heavyColumns.get(i).getColumnName();
        }
        return array;
    }

    private int parseColumnSize(String columnSize) {
        // A NULL column yields a null length string, which is treated as size 0.
        if (columnSize == null) {
            return 0;
        }
        return Integer.parseInt(columnSize);
    }

    private String buildChunkQuery(String column, int startIndex, int chunkSize) throws SQLException {
        return String.format(Locale.ENGLISH, "SELECT substr(cast(%s as blob), %d, %d) " + buildFromClause(),
                column, startIndex, chunkSize);
    }

    private int[] splitIntoChunks(int contentSize, int requiredPages) {
        int[] chunkSizes = new int[requiredPages];
        for (int i = 0; i < chunkSizes.length; i++) {
            // Each chunk gets the quotient, and the first (size mod count) chunks get one byte
            // more; e.g. 5,000,000 bytes over 3 chunks gives 1,666,667, 1,666,667 and 1,666,666.
            chunkSizes[i] = contentSize / requiredPages;
        }
        for (int i = 0; i < contentSize % requiredPages; i++) {
            chunkSizes[i]++;
        }
        return chunkSizes;
    }

    private String buildFromClause() throws SQLException {
        // The same where condition is written out as SQL text here for the raw size and chunk
        // queries, so they select the same rows as the ORM queries.
        return " FROM `"+ tableName+ "` WHERE " + where.getStatement();
    }

    /**
     * getColumnName is used on both load paths, setToContent only on the chunked one.
     */
    public interface HeavyColumn<Entity> {
        String getColumnName();
        void setToContent(Entity entity, String content);
    }
}
