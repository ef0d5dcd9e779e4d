/*
 * Contract for mapping a master's text lines into keyed data and rendering it as TSV lines.
 */
package com.alvirio.nextprot.dataloader.mapper;

import java.util.HashMap;
import java.util.List;

public interface Mapper {

    public HashMap<String, Object> mapper(String masterId, List<String> content);
    public List<String> buildTsvFormat(HashMap<String, Object> data);
}
