/*
 * Runs the variant mapper over one TSV file. The file is read as UTF-8 into lines with trailing
 * whitespace removed, and a header line starting with "GENE_NAME" is dropped. The master id is
 * taken from the first remaining line, the mapper's two steps are chained, and the result is
 * written under a "mappings" subdirectory. I/O failures while reading or writing are rethrown as
 * ReaderException.
 */
package com.alvirio.nextprot.dataloader.mapper;

import com.alvirio.nextprot.exception.ReaderException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service("mapperDispatcher")
public class MapperDispatcher {

    @Resource(name = "variantMapper") private Mapper variantMapper;

    public void processVariantMapper(String repositoryPath, String filename){
        List<String> holder = this.readFile(repositoryPath + "/" +  filename);
        if(holder.get(0).startsWith("GENE_NAME")) holder.remove(0);
        // The master id is the second tab-separated column of the first data line; for example,
        // "ABC1\tNX_P12345\t..." gives "NX_P12345". An empty file, or a line without a tab, makes
        // this lookup throw.
        String masterId = holder.get(0).split("\t")[1];

        HashMap<String,Object> data = variantMapper.mapper(masterId, holder);
        this.writeTxtFile(repositoryPath + "/mappings/" + filename, variantMapper.buildTsvFormat(data));
    }

    protected List<String> read(Scanner scanner){
        String LS = System.getProperty("line.separator");
        List<String> holder = new ArrayList<String>();

        try {
            while (scanner.hasNextLine()){
                // Strips only trailing whitespace, so "A\tB  " becomes "A\tB" while leading tabs
                // and empty columns in the middle are kept.
                String line = scanner.nextLine().replaceAll("\\s*$","");
                holder.add(line);
            }
        }
        finally{
            scanner.close();
        }
        return holder;
    }

    protected List<String> readFile(String filename){
        try{
            Scanner scanner = new Scanner(new FileInputStream(filename), "UTF-8");
            return read(scanner);
        }
        catch(IOException ioe){
            throw new ReaderException(ioe.getMessage(), ioe);
        }
    }

    protected void writeTxtFile(String filename, List<String> text){
        // Replaces every ".tsv" in the whole path, so "/data/mappings/v.tsv" becomes
        // "/data/mappings/v.mapped.tsv". A name without ".tsv" is written unchanged.
        String outFilename = filename.replaceAll("\\.tsv", ".mapped.tsv");
        System.err.println("INFO write " + outFilename);
        try {
            PrintWriter pw = new PrintWriter(outFilename);

            for(String line : text){
                pw.println(line);
            }
            pw.close();
        }
        catch (IOException e) {
            throw new ReaderException(e.getMessage(), e);
        }
    }
}
