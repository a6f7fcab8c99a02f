/*
 * Search query that reads annotation rows from the in-memory HSQLDB table
 * search<queryId>.annotations after the application's ingester has loaded a transcription file
 * into it. The constructor opens two JDBC connections, with URL, user and password taken from
 * system properties or defaults, and takes the ingester from SearchApplicationMediator.
 * extractedAnnotationLink stores a link and runs run() on the calling thread, which ingests only
 * the file whose absolute path equals the link's path and collects value, begin and end of the row
 * whose ann_id equals the link's database id. extractedAnnotationLinkAll does the same for every
 * valid file in the ingester's domain and keeps whole rows. Results are read through the getters,
 * and statistics.progress rises from 0 to 1.0 during each pass.
 */
package mpi.eudico.client.annotator.Links;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Pattern;

import mpi.eudico.client.annotator.smfsearch.SearchApplicationMediator;
import mpi.eudico.server.corpora.clom.AnnotationLink;

import nl.mpi.annot.search.lib.SearchHSQLDB;
import nl.mpi.annot.search.lib.SearchQuery;
import nl.mpi.annot.tools.data.AnnexTranscription;

import org.apache.log4j.Logger;

/**
 * HSQLDB based search query that retrieves annotations<br>
 * from the ingested transcriptions.<br>
 * 
 */
public class HSQLDBQuery extends SearchQuery {
	/** Log4j logger */
    private static Logger _logger = Logger.getLogger(HSQLDBQuery.class.getName());
    
    /**
     * SQL connection used to perform the search query.
     */
    private Connection queryCon;
    
    /**
     * SQL statement used to perform the search query.
     */
    private Statement queryStatement;
    
    /**
     * SQL connection used to get hits counts totals.
     */
	private Connection hitCon;
    
    /**
     * SQL statement to get hits counts totals.
     */
    private Statement hitStatement;
    
    /**
     * Not used by the code here.
     */
    private static Pattern staticRegExpPattern;
    
    /**
     * Supplies the list of transcription files (its domain) and loads each transcript into the
     * tables on queryCon.
     */
    private SearchHSQLDB _ingester;
    
    /**
     * Id of the query.
     */
    private final int _queryIdInt;

    /**
     * Its database id selects the row and its file path selects the file for run(); it must be set
     * before run() is called, which extractedAnnotationLink does.
     */
    private AnnotationLink annotationLink;
    
    
	/**
	 * Flat list holding three entries per matching row: value, begin time, end time.
	 */
	private List<String> resultSqlQuery = new ArrayList<String>();
	/**
	 * One list per row: annotation id, value, begin time, end time, tier id and the absolute path
	 * of the file ingested just before the select.
	 */
	private List<List<String>> resultSqlQueryAll = new ArrayList<List<String>>();

    // initialize the JDBC driver
    static {
        // Runs once when the class loads; if the driver is missing only a message is logged, and
        // the later getConnection calls fail.
        try {
            Class.forName("org.hsqldb.jdbcDriver");
        } catch (ClassNotFoundException ex) {
            System.out.println("No JAR with org.hsqldb.jdbcDriver in classpath!");
            _logger.error("No JAR with org.hsqldb.jdbcDriver in classpath!");
        }
    }

    /**
     * Creates a new HSQLDBQuery.
     * 
     * @param queryIdInt
     *            query id
     */
    public HSQLDBQuery(int queryIdInt) {
        super(queryIdInt);
        
        _queryIdInt = queryIdInt;
        
        String sqlString = "CREATE SCHEMA search" + _queryIdInt + " AUTHORIZATION DBA";
        
        sqlString = "CREATE TABLE search" + _queryIdInt	+ ".tiers ("
							+ "tier_id INTEGER, "
							+ "tier_name VARCHAR, "
							+ "tier_type VARCHAR, "
							+ "default_locale VARCHAR, "
							+ "annotator VARCHAR, "
							+ "participant VARCHAR, "
							+ "n_annotations INTEGER, "
							+ "ref_tier_id INTEGER, "
							+ "transcription_type INTEGER, "
							+ "node_id VARCHAR, "
							+ "aligned_annotations INTEGER )";

        sqlString = "CREATE TABLE search" + _queryIdInt	+ ".annotations ("
							+ "ann_id INTEGER, "
							+ "annotation VARCHAR, "
							+ "ann_position INTEGER, "
							+ "begin_time BIGINT, "
							+ "end_time BIGINT, "
							+ "ann_tier_id INTEGER)";

        try {
            // get a connection to the in-memory database
        	Properties props  = new Properties(System.getProperties());
            String serverStr = props.getProperty("nl.mpi.annot.search.jdbc.url",
            		"jdbc:hsqldb:mem");
            
            // With the default URL this gives "jdbc:hsqldb:mem:doQuery", an in-memory database
            // separate from the hits database.
            String queryDb = serverStr + ":doQuery";
            queryCon = DriverManager.getConnection(
            		queryDb, 
            		props.getProperty("nl.mpi.annot.search.jdbc.user", "sa"), 
            		props.getProperty("nl.mpi.annot.search.jdbc.pass", ""));

            queryStatement = queryCon.createStatement();

            String hitsDb = serverStr + ":getHits";            
            hitCon = DriverManager.getConnection(
            		hitsDb,
            		props.getProperty("nl.mpi.annot.search.jdbc.user", "sa"),
                    props.getProperty("nl.mpi.annot.search.jdbc.pass", ""));
            hitStatement = hitCon.createStatement();

        } 
        catch (SQLException sqle){
        	// On failure the connections stay null, and a later query fails with an exception that
        	// run logs.
        	_logger.error("HSQLDBQuery create tables SQLException: " + sqle, sqle);
        }
        
        _ingester  = 
            SearchApplicationMediator.getQueryForIndex().getIngester();

    }

	public void extractedAnnotationLink(
			AnnotationLink annotationLink
			) {
		// A new list for every call, so the previous call's results are not mixed in.
		this.resultSqlQuery = new ArrayList<String>();
		this.annotationLink = annotationLink;
        this.run();
		
	}

	@Override
	/**
	 * Executes search query.
	 */
	public void run() {

		// A link without a database id has nothing to select, so the loop is skipped and only a
		// console message is printed.
		if(annotationLink.getIdBdd() != null) {
			String query = "SELECT ann_id, annotation, begin_time, end_time, ann_position, ann_tier_id FROM search" 
					+ _queryIdInt + ".annotations WHERE ann_id = ?";

        try 
        {   File file; 
            AnnexTranscription resultTranscript = null;
            ResultSet result;
            
            // Files that are missing or belong to another transcription only advance progress to
            // i/n; only the file at the link's path is ingested and queried.
            for (int i = 0; i < _ingester.getDomain().size(); i++) {
            	file =  _ingester.getDomain().get(i); 
                if (!(file.exists())) {
                    statistics.progress = (float) i / _ingester.getDomain().size();
                    
                    continue;
                }
               
               
            	
            	if ((file.exists())//continue search if any of the files cannot be found
            		&& (file.getAbsolutePath().equals(annotationLink.getPathFile()))){
                    resultTranscript = new AnnexTranscription(file.getName(), 0, file);
                        if (resultTranscript.isValid()) { //the transcript doesn't exists or
                                                       //an exception occured
                            
                            // ingest the transcript as needed
                            
                            statistics.progressCount ++;
                            
                            // Ingestion has to come before the select, since the rows are read
                            // from the tables it fills on queryCon.
                            _ingester.ingestCounting(resultTranscript, queryCon);
                            
                                                        
                            if (i < _ingester.getDomain().size() - 1) {
                                // Not applied for the last file, which gets 1.0 after the loop.
                                // For example, i = 2 of 4 files gives 2.5 / 4 = 0.625.
                                statistics.progress =  (i + 0.5f) / _ingester.getDomain().size();
                            }
                        	// this tier domain must be set after the corpus is first published
                            // for the first time
                            // here every time a file is ingested
                            boolean tierFreeLayersExist = setTierDomainForLayers(
                                false, queryCon, resultTranscript.getNodeId()
                            );
                			    				
                            // When setTierDomainForLayers returns true, this file is skipped
                            // without running the query.
                            if(tierFreeLayersExist) {
                            	                               
                                continue;
                            	
                            }
                            
                            // execute the query
            			    				
        	                PreparedStatement ps = queryCon.prepareStatement(query);
        	                // The id is bound as a parameter with setObject, so its Java type is
        	                // passed to the driver unchanged.
        	                ps.setObject(1, annotationLink.getIdBdd());
        	                result = ps.executeQuery();
        	                
        	                // Example: a row with value "hi", begin 1200 and end 1850 appends
        	                // "hi", "1200", "1850".
        	                while(result.next()) {
        	                	String idAnnotation = result.getString(1);
        	                	String annotation = result.getString(2);
        	                	long begin_time = result.getLong(3);
	                	
        	                	long end_time = result.getLong(4);
        	                	String ann_position = result.getString(5);
        	                	int tierId = result.getInt(6);

        						resultSqlQuery.add(annotation);
        						resultSqlQuery.add(begin_time + "");
        						resultSqlQuery.add(end_time + "");
	                	
        	                }
        	                result.close();
        	                ps.close();
                            
                            // Clearing keepExecuting from outside ends the loop after the current
                            // file.
                            if (!keepExecuting) {
                                break;
                            }
                        } else {
                                // A transcript that is not valid is skipped, or ends the loop once
                                // keepExecuting has been cleared.
                                if (keepExecuting) {
                                    continue;
                                } else {
                                    break;
                                } 
                            } 
                    } else { // file of another transcription
                        statistics.progress = (float) i / _ingester.getDomain().size();
                    }
                }
                
                // Progress is set to 1.0 after the loop and in both catch blocks, so anything
                // watching statistics always sees the pass end.
                statistics.progress = 1.0f;
          } 
        catch (SQLException e) 
        {
            _logger.error("SQLException in run: " + e, e);
            // behave as if we found all hits as we otherwise completely ignore the 
            // exception :(
            statistics.progress = 1.0f;
        }
        
        catch (RuntimeException re) 
        {
             
                _logger.error("RuntimeException in run: " + re, re);
                statistics.progress = 1.0f;
                
            }
            
            isExecuting = false;
		} else
			System.out.println("la valeur de l'ann_id est null !");
	}
	   /**
     * Executes search query.
     */
    private class QueryExecutor implements Runnable {

        protected QueryExecutor() {}

        public void run() {
    		if(annotationLink.getIdBdd() != null) {
    			// SELECT * returns the columns in table order; the getters below read positions 1
    			// to 6 as id, value, begin, end, position and tier.
    			String query = "SELECT * FROM search" + _queryIdInt + ".annotations WHERE ann_id = ?";
	            try 
	            {   File file; 
	                AnnexTranscription resultTranscript = null;
	                ResultSet result;
	                
	                @SuppressWarnings("unused")
	                boolean cachedQuery = false;
	                
	                for (int i = 0; i < _ingester.getDomain().size(); i++) {
	                	file =  _ingester.getDomain().get(i); 
	                	
	                	if (file.exists()) {
	                        resultTranscript = new AnnexTranscription(file.getName(), 0, file);
	                        
	                        if (resultTranscript.isValid()) { //the transcript doesn't exists or
	                                                       //an exception occured
	                            
	                            statistics.progressCount ++;
	                           
	                            if (i < _ingester.getDomain().size() - 1) {
	                                statistics.progress =  (i + 0.5f) / _ingester.getDomain().size();
	                            }
	                        	// this tier domain must be set after the corpus is first published
	                            // for the first time
	                            // here every time a file is ingested
	                            boolean tierFreeLayersExist = setTierDomainForLayers(
	                                false, queryCon, resultTranscript.getNodeId()
	                            );
	                			    				
	                            if(tierFreeLayersExist) {
	                            	continue;
	                            	
	                            }
	                            
	                            // execute the query
	            			    				
        	                PreparedStatement ps = queryCon.prepareStatement(query);
        	                ps.setObject(1, annotationLink.getIdBdd());
        	                result = ps.executeQuery();
        	                
								while(result.next()) {
									String idAnnotation = result.getString(1);
									String annotation = result.getString(2);
									long begin_time = result.getLong(3);

									long end_time = result.getLong(4);
									String ann_position = result.getString(5);
									int tierId = result.getInt(6);

									resultSqlQuery.add(annotation);
									resultSqlQuery.add(begin_time + "");
									resultSqlQuery.add(end_time + "");
									resultSqlQuery.add(tierId + "");
									
								}
								result.close();
								ps.close();
        	                        	                
	                            
	                            if (!keepExecuting) {
	                                break;
	                            }
	                        } else {
	                                if (keepExecuting) {
	                                    continue;
	                                } else {
	                                    break;
	                                } 
	                            } 
	                    } else { // file couldn't be found
	                        // A missing file only advances progress, unless keepExecuting has been
	                        // cleared, in which case the loop stops.
	                        if (keepExecuting) {
	                            statistics.progress = (float) i / _ingester.getDomain().size();
	                        } else {
	                            
	                            break;
	                        }
	                    }
	                }
	                
	                statistics.progress = 1.0f;
	          }
	            
            catch (SQLException e) 
            {
                _logger.error("SQLException in run: " + e, e);
                // behave as if we found all hits as we otherwise completely ignore the 
                // exception :(
                statistics.progress = 1.0f;
            }
            
            catch (RuntimeException re) 
            {
                 
                    _logger.error("RuntimeException in run: " + re, re);
                    statistics.progress = 1.0f;
                    
                }
                
                isExecuting = false;
            	} else
            			System.out.println("la valeur de l'ann_id est null !");
            }
        
    }
    
    
	public void extractedAnnotationLinkAll() {
		// Fresh result list per call, then runAll runs on the calling thread.
		this.resultSqlQueryAll = new ArrayList<List<String>>();
        this.runAll();
		
	}

    public void runAll()
    { 
		// There is no WHERE clause, so each select returns every row in the table; it runs once
		// after each ingested file.
		String query = "SELECT ann_id, annotation, begin_time, end_time, ann_position, ann_tier_id FROM search" 
					+ _queryIdInt + ".annotations";
		try
		{
            File file; 
            AnnexTranscription resultTranscript = null;
            ResultSet result;
            
            @SuppressWarnings("unused")
            boolean cachedQuery = false;
            
            for (int i = 0; i < _ingester.getDomain().size(); i++) {
            	file =  _ingester.getDomain().get(i); 
            	
            	if (file.exists()) {
                    resultTranscript = new AnnexTranscription(file.getName(), 0, file);
                    
                    if (resultTranscript.isValid()) { //the transcript doesn't exists or
                                                   //an exception occured
                        
                        // ingest the transcript as needed
                        
                        statistics.progressCount ++;
                        
                        _ingester.ingestCounting(resultTranscript, queryCon);
                        
                        // Example: for file i = 1 of 4, progress becomes 1.5 / 4 = 0.375; the last
                        // file gets 1.0 after the loop.
                        if (i < _ingester.getDomain().size() - 1) {
                            statistics.progress =  (i + 0.5f) / _ingester.getDomain().size();
                        }
                    	// this tier domain must be set after the corpus is first published
                        // for the first time
                        // here every time a file is ingested
                        boolean tierFreeLayersExist = setTierDomainForLayers(
                            false, queryCon, resultTranscript.getNodeId()
                        );
                			    				
                        if(tierFreeLayersExist) {
                        	continue;
                        	
                        }
                        
                        // execute the query
        			    				
    	                result = queryStatement.executeQuery(query);    	
						while(result.next()) {
							List<String> resultQuery = new ArrayList<String>();
							String idAnnotation = result.getString(1);
							String annotation = result.getString(2);
							long begin_time = result.getLong(3);

							long end_time = result.getLong(4);
							String ann_position = result.getString(5);
							int tierId = result.getInt(6);

							// Example entry: ["12", "hello", "100", "480", "3", path of the file].
							resultQuery.add(idAnnotation);
							resultQuery.add(annotation);
							resultQuery.add(begin_time + "");
							resultQuery.add(end_time + "");
							resultQuery.add(tierId + "");
							resultQuery.add(file.getAbsolutePath());
							resultSqlQueryAll.add(resultQuery);
							
						}
                    }
                } else { // file couldn't be found
                    // Missing files are skipped and only advance progress, without checking
                    // keepExecuting.
                    statistics.progress = (float) i / _ingester.getDomain().size();
                }
            }
            
            statistics.progress = 1.0f;
      }
        
        catch (SQLException e) 
        {
            _logger.error("SQLException in run: " + e, e);
            // behave as if we found all hits as we otherwise completely ignore the 
            // exception :(
            statistics.progress = 1.0f;
        }
        
        catch (RuntimeException re) 
        {
             
                _logger.error("RuntimeException in run: " + re, re);
                statistics.progress = 1.0f;
                
            }
            
            isExecuting = false;
        
    }

	/**
	 * Writes each string on its own line, replacing any earlier file content; a missing directory
	 * is only printed, while other I/O errors are thrown to the caller.
	 */
	private void writeFile(List<String> l) throws IOException {
		File fout = new File("C:/Users/user/Documents/out.txt");

        FileOutputStream fos;
		try {
			fos = new FileOutputStream(fout);
		

        BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fos));
 
        for (String string : l) {
			bw.write(string);
			bw.newLine();
		}

        bw.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	@Override
	protected String createQueryPatternPart(String pattern,
			String[] specialCharSet, Pattern sqlAltEncoder,
			boolean isRelaxedSearch) {
		return null;
	}
	
	@Override
	protected String convertRegexpPatternsIfNeeded(String pattern) {
		return null;
	}

	/**
	 * The list returned is the one filled by the last extractedAnnotationLinkAll call and is
	 * replaced by the next call.
	 */
	public List<List<String>> getResultSqlQueryAll() {
		return resultSqlQueryAll;
	}

	public void setResultSqlQueryAll(List<List<String>> resultSqlQueryAll) {
		this.resultSqlQueryAll = resultSqlQueryAll;
	}

	/**
	 * Returns the flat triples from the last extractedAnnotationLink call; that call replaces the
	 * list.
	 */
	public List<String> getResultSqlQuery() {
		return resultSqlQuery;
	}

	public void setResultSqlQuery(List<String> resultSqlQuery) {
		this.resultSqlQuery = resultSqlQuery;
	}


}
