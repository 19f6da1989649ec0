// Stand-in for the node database driver's provider import handler: an import handler that a
// connection provides for a table.
package com.fenvevo.core;

public interface ProviderImportHandler extends ImportHandler {
}
