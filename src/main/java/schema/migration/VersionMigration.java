/*
 * Wraps a single int schema version as a SchemaManager.Migration, adding no methods of its own.
 */
package schema.migration;

import com.google.android.datatransport.runtime.scheduling.persistence.SchemaManager;

public final class VersionMigration implements SchemaManager.Migration {
  public final int version;

  public VersionMigration(int version) {
    this.version = version;
  }
}
