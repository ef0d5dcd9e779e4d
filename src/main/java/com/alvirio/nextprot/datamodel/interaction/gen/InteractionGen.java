/*
 * Holds the state of an interaction as plain fields with getters and setters: id, date info,
 * version number, note, experiment count, datasource, its own xref and its set of participant
 * xrefs. The subclass Interaction builds equality on dbXref and keeps dbXrefParticipants linked in
 * both directions.
 */
package com.alvirio.nextprot.datamodel.interaction.gen;

import com.alvirio.nextprot.datamodel.BaseBean;
import com.alvirio.nextprot.datamodel.InternalDateInfo;
import com.alvirio.nextprot.datamodel.cv.CvDatasource;
import com.alvirio.nextprot.datamodel.resource.DbXref;

import java.util.Set;

/**
 * Class which models an Interaction.
 */
public abstract class  InteractionGen extends BaseBean {

    protected Long id;
    protected InternalDateInfo internalDateInfo;
    protected Integer hbnVersion;
    protected String note;
    protected Integer numberExperiments;

    protected CvDatasource datasource;
    /**
     * Its accession drives equals and hashCode in Interaction, so it must be non-null before
     * instances are compared or put in hash collections.
     */
    protected DbXref dbXref;
    /**
     * May be null until set. Interaction reaches it through BeanUtils by the property name
     * "dbXrefParticipants", so that name must match this getter/setter pair.
     */
    protected Set<DbXref> dbXrefParticipants;

    @Override
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getHbnVersion() {
        return hbnVersion;
    }

    public void setHbnVersion(Integer hbnVersion) {
        this.hbnVersion = hbnVersion;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public Integer getNumberExperiments() {
        return numberExperiments;
    }

    public void setNumberExperiments(Integer numberExperiments) {
        this.numberExperiments = numberExperiments;
    }

    public DbXref getDbXref() {
        return dbXref;
    }

    public void setDbXref(DbXref dbXref) {
        this.dbXref = dbXref;
    }

    public Set<DbXref> getDbXrefParticipants() {
        return dbXrefParticipants;
    }

    /**
     * Replaces the set wholesale without touching each xref's interactions, unlike the add/remove
     * helpers in Interaction.
     */
    public void setDbXrefParticipants(Set<DbXref> dbXrefParticipants) {
        this.dbXrefParticipants = dbXrefParticipants;
    }

    public CvDatasource getDatasource() {
        return datasource;
    }

    public void setDatasource(CvDatasource datasource) {
        this.datasource = datasource;
    }

    public InternalDateInfo getInternalDateInfo() {
        return internalDateInfo;
    }

    public void setInternalDateInfo(InternalDateInfo internalDateInfo) {
        this.internalDateInfo = internalDateInfo;
    }


}
