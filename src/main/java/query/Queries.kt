package query

import conversion.Converter
import paging.Connection
import paging.Page
import paging.PageChecker
import paging.PageSource
import session.execute
import session.nextPage

/**
 * Fetches the first valid [Page] from [Connection].
 */
suspend fun Connection.fetchFirst(): Page = fetchFirstInternal(this)

/**
 * Retries with no limit until a successful, all-valid response; tailrec keeps the stack flat.
 */
private tailrec suspend fun fetchFirstInternal(connection: Connection): Page {
    val response = connection.fetchPage()
    // An empty page list would pass all() alone, so it is retried like an invalid one.
    if (response.status.isSuccess && response.pages.isNotEmpty() && response.pages.all(PageChecker::isValid)) {
        return response.pages[0]
    }
    return fetchFirstInternal(connection)
}

/**
 * Collects valid [Page]s from [PageSource].
 */
suspend inline fun PageSource.collectPages(crossinline block: (data: Any?) -> Unit) {
    execute { connection ->
        val page = connection.fetchFirst()
        block(Converter.convert(page.content()))
        page.release()
        connection.nextPage()?.release()
    }
}
