/*
 * Keeps one mutable base URL shared across the process; it is null until something assigns it.
 */
package server;

/**
 * The server the app talks to; set from the application meta-data "ServerBaseUrl".
 */
public class ServerConfig {

    public static String baseUrl;
}
