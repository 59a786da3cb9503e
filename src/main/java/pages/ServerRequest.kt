package pages

/** A page the server asks for: its [url], where to go after a login, and an optional title. */
class ServerRequest(val url: String, val redirectTarget: String, val title: String?)
