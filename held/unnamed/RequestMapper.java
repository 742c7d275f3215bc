package unnamed;

public interface RequestMapper {
    /**
     * Turns one request into its response in a single blocking call.
     */
    HttpResponse2 map(HttpRequest2 request);
}
