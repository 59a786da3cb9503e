/*
 * Declares the plugin registry, which is built from a context provider, an activity provider and a
 * plugin factory.
 */
package plugins

import dependencies.PluginActivityProvider
import dependencies.PluginContextProvider
import dependencies.PluginFactory

class PluginRegistry(context: PluginContextProvider, activities: PluginActivityProvider, factory: PluginFactory)
