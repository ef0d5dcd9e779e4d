/*
 * Drives loading from files in a repository directory. It reads XStream-serialized wrapper lists
 * and feeds them to a Loader in chunks of getBatchSize, logging a failed chunk and moving on to
 * the next. It also parses accession files into upper-case code lists and runs a postprocessor or
 * status setter once per code, catching errors per code. The repository path is held per thread,
 * so setRepositoryPath must run on the same thread that later resolves files.
 */
package com.alvirio.nextprot.dataloader;

import com.alvirio.nextprot.dataloader.processor.DataPostprocessor;
import com.alvirio.nextprot.dataloader.tracking.DataReleaseWrapper;
import com.alvirio.nextprot.datamodel.BaseBean;
import com.alvirio.nextprot.datamodel.tracking.DataRelease;
import com.alvirio.nextprot.datamodel.type.cv.Status;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.time.StopWatch;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractDispatcher {
	
	protected Log logger = LogFactory.getLog(this.getClass());
	/**
	 * If this is unset on the current thread, getFile builds a path starting with "null/".
	 */
	private ThreadLocal<String> repositoryPath = new ThreadLocal<String>();
	
	public void setRepositoryPath(String repositoryPath) {
		this.repositoryPath.set(repositoryPath);
	}

	
	/**
	 * Chunk size for loadDataInBatch; it must be positive, or the loop index never advances.
	 */
	protected abstract Integer getBatchSize();
	
	
	protected final File getFile(String fileName) {
		// The repository path and file name are joined with "/".
		return new File (repositoryPath.get()+"/"+fileName);
	}
	
	
	protected final <E extends Wrapper> XStreamReader<E> getNewReader(File file) {
		return new XStreamReader<E>(new EntityXStream<>(), file);
	}

	@SuppressWarnings("unchecked")
	protected final <E extends Wrapper> List<E> readFile(File file) {

		// The cast is unchecked; the element type comes only from the caller's target type.
		XStreamReader<E> reader = (XStreamReader<E>) getNewReader(file);
       		
		return reader.readCollection();
	}	
	
	
	
	protected final <T extends BaseBean, E extends Wrapper> List<T> loadDataInBatch(List<E> wrappers, Loader<T, E> loader ) {
		
		int toIndex = 0;
		List<T> loadedBeans = new ArrayList<T>();
	
		// The index jumps to the previous chunk's end, so chunks never overlap.
		for (int index=0; index < wrappers.size(); index = toIndex) {
			
			// Example: 25 wrappers with batch size 10 give the chunks [0,10), [10,20) and [20,25).
			toIndex = index+getBatchSize() < wrappers.size() ? index+getBatchSize() : wrappers.size();
			
			if (logger.isDebugEnabled()) logger.debug("Loading from: ["+index+"] to ["+toIndex+"]");
			
			// subList is a view backed by wrappers, not a copy.
			List<E> sublist = wrappers.subList(index, toIndex);
			
						
			// Beans from a failed chunk are left out of the result, and the remaining chunks still
			// load.
			try {
				loadedBeans.addAll (loader.load(sublist));
			} catch (Exception e) {
				
				// Log error requiring attention
				e.printStackTrace();
						
				// Collects the failed ids as "A; B; " for the error log.
				String ids = "";
				for (E wrapper : sublist) ids+=wrapper.getBeanId()+"; ";
				logger.error("Error while loading "+ids);
			}
		}
		
		return loadedBeans;
	}

	/**
	 * Loads one wrapper; errors are logged and swallowed, and the loaded bean is discarded.
	 */
	protected <T extends BaseBean, E extends Wrapper<T>> void load(E wrapper, Loader<T, E> loader ) {
			
			try {
				loader.load(wrapper);
			} catch (Exception e) {
				String ids = wrapper.getBeanId();
				logger.error("Error while loading "+ids);
				e.printStackTrace();
			}
	} 
	
	public final List<String> parseAccessionFile(String fileName)  {
		

		File file = this.getFile(fileName);
		List<String> accessionList = new ArrayList<String>();
	    
		FileReader fr = null;
	    BufferedReader br = null;
	    
	    try {
			fr = new FileReader(file);
		    br = new BufferedReader(fr);
			
		    // Each line is split on runs of whitespace, commas and semicolons. Example: " p1,
		    // q2;x" gives P1, Q2 and X, and the empty leading token is dropped.
		    while(br.ready()) {
			    String acList = new String(br.readLine());
			    String[] acs = acList.split("[\\s,;]+");
			    for (String ac : acs) {
				    if (ac.trim().length() > 0)
				    	accessionList.add(ac.trim().toUpperCase());
			    }
		    }
		    return accessionList;
	    } catch (FileNotFoundException e) {
			System.err.println("File not found: "+fileName);
			// Both failures are reported on stderr and then rethrown unchecked.
			throw new RuntimeException(e);
	    } catch (IOException e) {
			System.err.println("Error while parsing: "+fileName);
			e.printStackTrace();
			throw new RuntimeException(e);
	    } finally {
			// Closing the BufferedReader also closes the FileReader; the FileReader is closed
			// directly only when the BufferedReader was never created.
			try {
				if (br != null) br.close();
				else if (fr != null) fr.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
	    }
	}
	
	
	public List<String> getAccessionCodes(String ...accessionCodeFile) {
		
		List<String> accessionCodes = null;
		
		// Uses the first file name when one is given and non-null; otherwise codes come from
		// getUniqueNameOfBeansToProcess.
		if (accessionCodeFile.length>0 && accessionCodeFile[0]!=null) {
			logger.info("reading accession codes from "+accessionCodeFile[0]);
			accessionCodes = parseAccessionFile(accessionCodeFile[0]);
		}
		else {
			logger.info("reading accession codes from database");
			accessionCodes = getUniqueNameOfBeansToProcess();
		}

		return accessionCodes;
	}
	
	
	public <T extends BaseBean> void postprocess(DataPostprocessor<T> processor,String ...accessionCodeFile ) {
	 		
		List<String> accessionCodes = getAccessionCodes(accessionCodeFile);
		
		postprocess(processor, accessionCodes);
		
	}

	
	public <T extends BaseBean> void postprocess(DataPostprocessor<T> processor, List<String> accessionCodes) {
	 		
		// Each code is timed separately; a failure is printed and the loop continues with the next
		// code.
		for (String accessionCode : accessionCodes) {
    		      
			try {
    		
				StopWatch watch = new StopWatch();
				watch.start();

				System.err.println("POST PROCESSING of ["+accessionCode+"]");
    			processor.processBean(accessionCode);			
    		
    			watch.stop();
    		
                StringBuilder message = new StringBuilder();   
                message.append("POST-PROCESSED: ").append(accessionCode).append(" in [")
	                   .append(watch.getTime()).append("] ms");

                System.err.println(message.toString());
    			
            	
            } catch (Exception e) {
				StringBuilder message = new StringBuilder();
				message.append("NOT POST-PROCESSED: ").append(accessionCode); 
				System.err.println(message.toString());				
				e.printStackTrace();
            }
			
			
		}
	}
	
	public <T extends BaseBean> void postprocess(StatusSetter<T> statusSetter, List<String> accessionCodes, Status cvStatus) {
 		
		// Same per-code timing and error handling as the postprocessor loop, but sets the given
		// status.
		for (String accessionCode : accessionCodes) {
    		      
			try {
    		
				StopWatch watch = new StopWatch();
				watch.start();

    			statusSetter.setStatusByAccession(accessionCode,cvStatus);			
    		
    			watch.stop();
    		
                StringBuilder message = new StringBuilder();   
                message.append("POST-PROCESSED: ").append(accessionCode).append(" in [")
	                   .append(watch.getTime()).append("] ms");

                System.err.println(message.toString());
    			
            	
            } catch (Exception e) {
				StringBuilder message = new StringBuilder();
				message.append("NOT POST-PROCESSED: ").append(accessionCode); 
				System.err.println(message.toString());				
				e.printStackTrace();
            }
			
			
		}
	}
	
	
	public void loadDataRelease(String fileName, Loader<DataRelease, DataReleaseWrapper> loader, boolean bValid) {
		
		// A null file name loads nothing.
		if (fileName == null) return;
		
		List<DataReleaseWrapper> wrappers = readFile(getFile(fileName));
		// Every wrapped release gets VALID when bValid is true and FAILED otherwise, before
		// loading.
		Status status = bValid ? Status.VALID : Status.FAILED;
		
		for (DataReleaseWrapper wrapper : wrappers) {
			wrapper.getWrappedBean().setStatus(status);
		}		
		
		loadDataInBatch(wrappers, loader);
	}
	
	/**
	 * Returns null unless a subclass overrides it.
	 */
	public List<String> getUniqueNameOfBeansToProcess() {
		return null;
	}

	/**
	 * Returns null unless a subclass overrides it.
	 */
	public List<String> getMainAccessionOfBeansToProcess() {
		return null;
	}


}
