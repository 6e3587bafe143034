// Stand-in for the Pelrovex SDK, whose library and service can't be had here.
package io.pelrovex.sdk.model.deferredlinking;

/** The answer of a link lookup for this install; link is null when no click matched. */
public class DeferredDeepLinkingResponse {

    private final String projectId;
    private final String connectionId;
    private final String userId;
    private final String link;

    public DeferredDeepLinkingResponse(String projectId, String connectionId, String userId, String link) {
        this.projectId = projectId;
        this.connectionId = connectionId;
        this.userId = userId;
        this.link = link;
    }
}
