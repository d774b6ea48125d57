// Stand-in for the platform's MetaCategory: the kinds of metadata that MetadataDao reads.
package kd.bos.metadata.dao;

public enum MetaCategory {
    Entity
}
