/*
 * Stand-in for the workbench's feature table: a document list and the feature hits found in its
 * documents, indexed by document and by feature.
 */
package edu.cmu.side.model.data;

import edu.cmu.side.model.feature.Feature;
import edu.cmu.side.model.feature.FeatureHit;
import edu.cmu.side.model.feature.RegroupFeatureHit;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FeatureTable implements Serializable {
	private final DocumentList documents;
	private List<List<FeatureHit>> hitsByDocument;
	private Map<Feature, List<FeatureHit>> hitsByFeature;

	public FeatureTable(DocumentList documents, Collection<FeatureHit> hits) {
		this.documents = documents;
		setHits(hits);
	}

	/** Replaces every hit of this table. */
	public void setHits(Collection<FeatureHit> hits) {
		hitsByDocument = new ArrayList<List<FeatureHit>>();
		for (int i = 0; i < documents.getSize(); i++)
			hitsByDocument.add(new ArrayList<FeatureHit>());
		hitsByFeature = new LinkedHashMap<Feature, List<FeatureHit>>();
		for (FeatureHit hit : hits) {
			hitsByDocument.get(hit.getDocumentIndex()).add(hit);
			hitsByFeature.computeIfAbsent(hit.getFeature(), f -> new ArrayList<FeatureHit>()).add(hit);
		}
	}

	@Override
	public FeatureTable clone() {
		List<FeatureHit> hits = new ArrayList<FeatureHit>();
		for (List<FeatureHit> documentHits : hitsByDocument)
			hits.addAll(documentHits);
		return new FeatureTable(documents, hits);
	}

	/**
	 * With train, the documents whose fold is not the given one, else those whose fold is; the
	 * hits are re-indexed to the new table.
	 */
	public FeatureTable cloneTrainingFold(Map<Integer, Integer> foldsMap, int fold, boolean train) {
		List<Integer> kept = new ArrayList<Integer>();
		for (int i = 0; i < getSize(); i++)
			if (Integer.valueOf(fold).equals(foldsMap.get(i)) != train)
				kept.add(i);
		List<FeatureHit> hits = new ArrayList<FeatureHit>();
		for (int index = 0; index < kept.size(); index++) {
			for (FeatureHit hit : hitsByDocument.get(kept.get(index))) {
				if (hit instanceof RegroupFeatureHit)
					hits.add(new RegroupFeatureHit(hit.getFeature(), index, ((RegroupFeatureHit) hit).getOriginalIndex()));
				else
					hits.add(new FeatureHit(hit.getFeature(), index));
			}
		}
		return new FeatureTable(documents.subset(kept), hits);
	}

	public int getSize() {
		return documents.getSize();
	}

	public DocumentList getDocumentList() {
		return documents;
	}

	public DocumentList getDocumentListQuickly() {
		return documents;
	}

	public String[] getLabelArray() {
		return documents.getLabelArray();
	}

	public Collection<Feature> getFeatureSet() {
		return hitsByFeature.keySet();
	}

	public Collection<FeatureHit> getHitsForDocument(int index) {
		return hitsByDocument.get(index);
	}

	public Collection<FeatureHit> getHitsForFeature(Feature feature) {
		return hitsByFeature.getOrDefault(feature, Collections.<FeatureHit> emptyList());
	}
}
