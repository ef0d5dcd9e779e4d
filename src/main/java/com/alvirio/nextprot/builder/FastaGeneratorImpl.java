/*
 * Writes a FASTA file of the isoform sequences that belong to master entries with the integrated
 * status. buildFastaFile runs both DAO lookups in one transaction, first collecting the master ids
 * and then fetching their isoform records. writeFile then streams one record per isoform and wraps
 * I/O failures in LoaderException.
 */
package com.alvirio.nextprot.builder;

import com.alvirio.nextprot.dao.identifier.MasterIdentifierDAO;
import com.alvirio.nextprot.dao.identifier.ProteinIdentifierDAO;
import com.alvirio.nextprot.datamodel.identifier.dto.IsoformFastaDTO;
import com.alvirio.nextprot.datamodel.type.cv.Status;
import com.alvirio.nextprot.exception.LoaderException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("fastaGenerator")
public class FastaGeneratorImpl implements FastaGenerator {

	@Autowired private ProteinIdentifierDAO proteinIdentifierDAO;
	@Autowired private MasterIdentifierDAO masterIdentifierDAO;
		
	@Transactional
	@Override
	public File buildFastaFile(String outputPath) {
		File file = new File(outputPath);
		List<Long> masterIds = masterIdentifierDAO.getAllMasterIds(Status.getIntegratedStatus());
		List<IsoformFastaDTO> fastas = proteinIdentifierDAO.getFastaByMasterIds(masterIds);
		writeFile(fastas, file);
		return file;
	}
	
	private void writeFile(List<IsoformFastaDTO> fastas, File file) {
		Writer output = null;
		try {

			// FileWriter replaces any existing file and uses the platform default charset; an
			// empty list still leaves an empty file.
			output = new BufferedWriter(new FileWriter(file));
			for (IsoformFastaDTO dto : fastas) {

				// Each record is a header line followed by the whole sequence on one unwrapped
				// line, e.g. id 5, master 2 and names "A-1" and "A" give ">5|2 A-1|A".
				StringBuffer sb = new StringBuffer();
				sb
						.append(">")
						.append(dto.getId())
						.append("|")
						.append(dto.getMasterId())
						.append(" ")
						.append(dto.getUniqueName())
						.append("|")
						.append(dto.getMasterUniqueName())
						.append("\n")
						.append(dto.getAaSequence())
						.append("\n");

				output.write(sb.toString());
			}
			output.close();
		} catch (IOException e) {
			throw new LoaderException("error while generating fasta", e);
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					// already closed or failed earlier; the earlier error is reported
				}
			}
		}
	}
	
}
