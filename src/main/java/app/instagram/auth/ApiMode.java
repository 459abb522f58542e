/*
 * Names two request styles, GraphQL or REST, as enum constants.
 */
package app.instagram.auth;

public enum ApiMode {
    GRAPHQL,
    REST
}
