// Stand-in for the AppLovin SDK's internal queued-ad model (not rebuilt here); AdQueue only holds it.
package app.ads.core.queue.model;

public class Ad {
}
