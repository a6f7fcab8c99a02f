// Stands in for the maker's search library, which no package registry serves: only the members
// this program calls.
package nl.mpi.annot.search.lib;

import java.sql.Connection;
import java.util.regex.Pattern;

/**
 * A search over the transcriptions of its ingester's domain.
 */
public abstract class SearchQuery implements Runnable {
    /** the progress of the search */
    protected Statistics statistics = new Statistics();

    /** whether the search is running */
    protected boolean isExecuting;

    /** true until a stop of the search is asked */
    protected boolean keepExecuting = true;

    private final SearchHSQLDB ingester;

    /**
     * Creates a query.
     *
     * @param queryId the id of the query, which names the database schema of its ingester
     */
    public SearchQuery(int queryId) {
        ingester = new SearchHSQLDB(queryId);
    }

    /**
     * Makes the part of the SQL query that matches a pattern.
     */
    protected abstract String createQueryPatternPart(String pattern, String[] specialCharSet,
        Pattern sqlAltEncoder, boolean isRelaxedSearch);

    /**
     * Converts the regular expressions of a pattern to SQL, where needed.
     */
    protected abstract String convertRegexpPatternsIfNeeded(String pattern);

    /**
     * Sets the tier domain of the layers that have no tiers.
     *
     * @param publish not used by this stand-in
     * @param con the connection to the database
     * @param nodeId the id of the transcription's node
     * @return whether the transcription has tier-free layers: false, as .eaf transcriptions have
     *         none
     */
    protected boolean setTierDomainForLayers(boolean publish, Connection con, String nodeId) {
        return false;
    }

    /**
     * @return the ingester that fills this query's database schema
     */
    public SearchHSQLDB getIngester() {
        return ingester;
    }

    /**
     * The progress of a search.
     */
    public static class Statistics {
        /** the part done, from 0 to 1 */
        public float progress;

        /** the number of transcriptions searched */
        public int progressCount;
    }
}
