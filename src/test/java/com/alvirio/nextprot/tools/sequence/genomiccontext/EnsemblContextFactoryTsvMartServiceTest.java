/*
 * Starts a separate JVM running stubs/MartServiceStub.java as a local HTTP service over the data
 * set's ensembl per-gene files. It points the static urlMartservice field at that service and runs
 * the app with -genosplice and no Ensembl proxy folder. Each gene is then checked for whether its
 * transcripts came from the HTTP service, the -genosplice folder, both or neither. @After restores
 * the static URL and kills the process, so later tests see the default URL.
 */
package com.alvirio.nextprot.tools.sequence.genomiccontext;

import static com.alvirio.nextprot.tools.sequence.SeqToolsFixture.line;
import static com.alvirio.nextprot.tools.sequence.SeqToolsFixture.mapArgs;
import static com.alvirio.nextprot.tools.sequence.SeqToolsFixture.stdout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.alvirio.nextprot.tools.sequence.SeqToolsFixture;
import com.alvirio.nextprot.tools.sequence.applications.MapGeneIdAASequenceApp;

public class EnsemblContextFactoryTsvMartServiceTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Captured at construction so stopMart can put the shared static URL back.
	 */
	private final String url = EnsemblContextFactoryTsvMartService.urlMartservice;
	private Process mart;

	@After
	public void stopMart() throws Exception {
		EnsemblContextFactoryTsvMartService.urlMartservice = url;
		if (mart != null) {
			mart.destroy();
			// Waits for the child process to exit before the next test runs.
			mart.waitFor();
		}
	}

	@Test
	public void withoutEnsemblProxyGenesComeFromTheMartServiceThenFromGenosplice() throws Exception {
		final File d = SeqToolsFixture.data(tmp);
		// the BioMart stand-in of stubs/ serves the Ensembl per-gene files of the data set
		mart = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "../stubs/MartServiceStub.java", "0",
				d + "/ensembl").redirectErrorStream(true).start();
		// Blocks until the service prints its ready line, which ends with the port, e.g. "... port
		// 40123" gives "40123".
		String ready = new BufferedReader(new InputStreamReader(mart.getInputStream())).readLine();
		EnsemblContextFactoryTsvMartService.urlMartservice = "http://127.0.0.1:"
				+ ready.substring(ready.lastIndexOf(' ') + 1) + "/biomart/martservice";

		List<String> out = stdout("", () -> MapGeneIdAASequenceApp.main(mapArgs(d, "-genosplice", d + "/genosplice")));
		String direct = "\tcom.alvirio.nextprot.tools.sequence.align.AlignerTranscriptDirect\t";
		// the mart's transcript and the GenoSplice transcript of the same gene (an Ensembl synonym there)
		String p1 = line(out, "P10001-1\tENSG00000000001\tENSG00000000001,1,null,41,247,1" + direct);
		assertTrue(p1, p1.contains("ENST00000000011") && p1.contains("GST001"));
		assertTrue(line(out, "P20001-1").contains("\tENSG00000000002,2,null,52,250,-1" + direct + "[ENST00000000021]"));
		// the mart does not know this gene: GenoSplice does
		assertTrue(line(out, "P60001-1").contains("\tENSG00000000003\tGSG002,2,null,51,250,-1" + direct + "[GST002]"));
		// nobody knows this one
		assertEquals("P50001-1\tENSG00000000099\tERROR", line(out, "P50001-1"));
	}
}
