/*
 * Wraps an Android Context, exposed as the context property for storage code.
 */
package storage

import android.content.Context

class StorageProvider(val context: Context)
