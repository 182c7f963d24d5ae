/* Stand-in for the platform: a field of an entity, with its database alias ("" for none). */
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {
    String getAlias();
}
