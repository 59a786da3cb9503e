/*
 * Declares the search controller, built from storage, a query runner and openers for results and
 * links, and SearchQueries, built from the secondary-link, link and page-request handlers.
 */
package search

import dependencies.LinkHandler
import dependencies.PageRequestHandler
import dependencies.SearchActivityProvider
import dependencies.SearchLinkOpener
import dependencies.SearchQueryRunner
import dependencies.SearchResultOpener
import dependencies.SecondaryLinkHandler
import kotlinx.coroutines.CoroutineScope
import storage.StorageProvider

class SearchController(
    scope: CoroutineScope, storage: StorageProvider, activities: SearchActivityProvider,
    runner: SearchQueryRunner, results: SearchResultOpener, links: SearchLinkOpener
)

class SearchQueries(secondaryLinks: SecondaryLinkHandler, links: LinkHandler, pageRequests: PageRequestHandler)
