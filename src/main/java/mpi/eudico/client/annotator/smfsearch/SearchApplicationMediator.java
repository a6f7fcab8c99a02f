package mpi.eudico.client.annotator.smfsearch;

import java.util.regex.Pattern;

import nl.mpi.annot.search.lib.SearchQuery;

/**
 * Gives the search query of the link index, whose ingester holds the .eaf files being indexed.
 */
public class SearchApplicationMediator {
    /**
     * The query of the link index. Its id is 1, so its ingester fills schema search1, the one
     * that HSQLDBQuery(1) reads. It is no HSQLDBQuery, since HSQLDBQuery's constructor asks for
     * this query.
     */
    private static final SearchQuery queryForIndex = new SearchQuery(1) {
        public void run() {
        }

        protected String createQueryPatternPart(String pattern, String[] specialCharSet,
            Pattern sqlAltEncoder, boolean isRelaxedSearch) {
            return null;
        }

        protected String convertRegexpPatternsIfNeeded(String pattern) {
            return null;
        }
    };

    /**
     * @return the query whose ingester's domain is the list of .eaf files being indexed
     */
    public static SearchQuery getQueryForIndex() {
        return queryForIndex;
    }
}
