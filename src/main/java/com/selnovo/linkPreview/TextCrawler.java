/*
 * Each makePreview records a Crawl and delivers onPre on the main thread, then submits a fetch to
 * a static cached daemon pool shared by all instances. On the worker, read follows redirects by
 * hand and readPage decodes the start of the body. parse then fills a SourceContent from regular
 * expressions run over the raw HTML. The result is posted back to the main thread, where the Crawl
 * leaves the list and onPos runs unless cancel has marked it. The list is guarded by its own lock.
 * Crawl's fields are volatile because the caller, the worker and the main thread all touch them.
 */
package com.selnovo.linkPreview;

import android.os.Handler;
import android.os.Looper;
import android.text.Html;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fetches a web page off the main thread and reads what a link preview shows: title, canonical
 * address, preview image (og:image, else the first img tag) and favicon. The callback gets onPre
 * and then onPos on the main thread, with the position it was given.
 */
public class TextCrawler {

    /**
     * The counter starts at 0 and a redirect throws once it reaches 5. So five redirects are
     * followed, and a sixth redirect response ends the crawl as failed.
     */
    private static final int MAX_REDIRECTS = 5;
    /**
     * Applied to both connect and read, and anew on each hop. A whole crawl with redirects can
     * therefore take longer than 15 s.
     */
    private static final int TIMEOUT_MS = 15000;
    /**
     * Only the start of a page is read; the head and the first images are all a preview needs.
     */
    private static final int MAX_PAGE_CHARS = 512 * 1024;
    private static final String USER_AGENT =
            "Mozilla/5.0 (Linux; Android) AppleWebKit/537.36 (KHTML, like Gecko) Mobile Safari/537.36";

    /**
     * Lazy and DOTALL, so it takes the first title element, even when it spans lines.
     */
    private static final Pattern TITLE = Pattern.compile("<title[^>]*>(.*?)</title>",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    /**
     * These three patterns match one opening tag from its name to the first '>'. White space must
     * follow the name, so a bare <meta> with no attributes is not matched.
     */
    private static final Pattern META = Pattern.compile("<meta\\s[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern LINK = Pattern.compile("<link\\s[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern IMG = Pattern.compile("<img\\s[^>]*>", Pattern.CASE_INSENSITIVE);
    /**
     * Group 1 is the name. Groups 2, 3 and 4 hold a double-quoted, single-quoted or unquoted
     * value; for example content='a b' fills group 3 with "a b". Attributes without '=' are not
     * matched.
     */
    private static final Pattern ATTRIBUTE = Pattern.compile(
            "([\\w:.-]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))");
    /**
     * For "text/html; charset=ISO-8859-1" group 1 is "ISO-8859-1". The optional quote also allows
     * charset="utf-8".
     */
    private static final Pattern CHARSET = Pattern.compile("charset=\"?([\\w.:-]+)",
            Pattern.CASE_INSENSITIVE);

    /**
     * A cached pool starts a thread for each crawl running at the same time and reuses idle ones.
     * Daemon threads do not keep the process alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "TextCrawler");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Only touched while synchronized on itself, from the caller's thread, the main thread and
     * cancel.
     */
    private final List<Crawl> crawls = new ArrayList<>();

    /**
     * Starts reading the page at url.
     *
     * @param position       handed back unchanged in onPos
     * @param cancelPrevious true to drop the crawls this crawler still has running, so only the
     *                       latest preview reports back (one preview at a time); false lets
     *                       several previews run side by side
     */
    public void makePreview(final LinkPreviewCallback callback, final String url, final int position,
                            boolean cancelPrevious) {
        // Cancelling before the new Crawl is added keeps the new one from being cancelled itself.
        if (cancelPrevious) {
            cancel();
        }
        final Crawl crawl = new Crawl();
        // Added before submit, so a cancel in between still marks it. Its future may still be null
        // then, which cancel allows for.
        synchronized (crawls) {
            crawls.add(crawl);
        }
        // onPre is queued, or run inline on the main thread, before the task is submitted. It
        // therefore always comes ahead of the posted onPos.
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (!crawl.cancelled) {
                    callback.onPre();
                }
            }
        });
        crawl.future = EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                final SourceContent content = new SourceContent();
                boolean failed;
                try {
                    read(url, content);
                    failed = false;
                } catch (IOException | RuntimeException e) {
                    failed = true;
                }
                final boolean isNull = failed;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (crawls) {
                            crawls.remove(crawl);
                        }
                        // Checked on the main thread, so a cancel() there suppresses onPos even if
                        // the worker already finished. An interrupted fetch also ends here with
                        // cancelled set.
                        if (!crawl.cancelled) {
                            callback.onPos(content, isNull, position);
                        }
                    }
                });
            }
        });
    }

    /**
     * Stops every crawl still running; their callbacks are not called any more.
     */
    public void cancel() {
        synchronized (crawls) {
            for (Crawl crawl : crawls) {
                crawl.cancelled = true;
                if (crawl.future != null) {
                    // cancel(true) interrupts the worker thread if the task is running.
                    crawl.future.cancel(true);
                }
            }
            crawls.clear();
        }
    }

    private void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /**
     * Fetches the page, following redirects (also between http and https), and fills content.
     */
    private static void read(String url, SourceContent content) throws IOException {
        URL current = new URL(url);
        for (int redirects = 0; ; redirects++) {
            HttpURLConnection connection = (HttpURLConnection) current.openConnection();
            try {
                // Redirects are followed here rather than by HttpURLConnection, because its own
                // following does not switch between http and https.
                connection.setInstanceFollowRedirects(false);
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                connection.setRequestProperty("User-Agent", USER_AGENT);
                int code = connection.getResponseCode();
                // A 304 is not a redirect here. Like 1xx and 2xx responses, it goes on to read the
                // body.
                if (code >= 300 && code < 400 && code != HttpURLConnection.HTTP_NOT_MODIFIED) {
                    String location = connection.getHeaderField("Location");
                    if (location == null || redirects >= MAX_REDIRECTS) {
                        throw new IOException("Too many or bad redirects from " + current);
                    }
                    current = new URL(current, location);
                    continue;
                }
                // Any 4xx or 5xx response throws, so the caller gets isNull=true.
                if (code >= 400) {
                    throw new IOException("HTTP " + code + " from " + current);
                }
                String html = readPage(connection);
                parse(current, html, content);
                return;
            } finally {
                // Runs on every hop, including before continue, so each redirect's connection is
                // released.
                connection.disconnect();
            }
        }
    }

    private static String readPage(HttpURLConnection connection) throws IOException {
        // UTF-8 is used when the Content-Type names no charset or an unsupported one. A charset in
        // the page's own meta tag is never consulted.
        Charset charset = Charset.forName("UTF-8");
        String contentType = connection.getContentType();
        if (contentType != null) {
            Matcher matcher = CHARSET.matcher(contentType);
            if (matcher.find() && Charset.isSupported(matcher.group(1))) {
                charset = Charset.forName(matcher.group(1));
            }
        }
        StringBuilder page = new StringBuilder();
        InputStream in = connection.getInputStream();
        try {
            Reader reader = new InputStreamReader(in, charset);
            char[] buffer = new char[8192];
            int read;
            // The limit is checked before each read, so the page can go past it by up to one
            // buffer. From 524287 chars, one more 8192-char read gives 532479.
            while (page.length() < MAX_PAGE_CHARS && (read = reader.read(buffer)) != -1) {
                page.append(buffer, 0, read);
            }
        } finally {
            in.close();
        }
        return page.toString();
    }

    private static void parse(URL pageUrl, String html, SourceContent content) {
        content.setFinalUrl(pageUrl.toString());

        Map<String, String> meta = new HashMap<>();
        Matcher metaMatcher = META.matcher(html);
        // Collects meta values by lower-cased property, falling back to name. The first tag wins
        // for each key, and values are trimmed.
        while (metaMatcher.find()) {
            Map<String, String> attributes = attributes(metaMatcher.group());
            String key = attributes.get("property");
            if (key == null) {
                key = attributes.get("name");
            }
            String value = attributes.get("content");
            if (key != null && value != null && !meta.containsKey(key.toLowerCase(Locale.US))) {
                meta.put(key.toLowerCase(Locale.US), value.trim());
            }
        }

        // Title
        String title = meta.get("og:title");
        // Falls back to the first title element when og:title is missing or blank. The title stays
        // "" when neither exists.
        if (isEmpty(title)) {
            Matcher titleMatcher = TITLE.matcher(html);
            if (titleMatcher.find()) {
                title = titleMatcher.group(1);
            }
        }
        if (!isEmpty(title)) {
            content.setTitle(clean(title));
        }

        // Canonical link and favicon
        String canonical = null;
        String favicon = null;
        Matcher linkMatcher = LINK.matcher(html);
        while (linkMatcher.find()) {
            Map<String, String> attributes = attributes(linkMatcher.group());
            String rel = attributes.get("rel");
            String href = attributes.get("href");
            if (rel == null || isEmpty(href)) {
                continue;
            }
            // rel is split on white space, so "shortcut icon" counts as an icon while
            // "apple-touch-icon" does not. The first canonical and the first icon link win.
            List<String> rels = Arrays.asList(rel.toLowerCase(Locale.US).trim().split("\\s+"));
            if (canonical == null && rels.contains("canonical")) {
                canonical = href;
            }
            if (favicon == null && rels.contains("icon")) {
                favicon = href;
            }
        }
        if (isEmpty(canonical)) {
            canonical = meta.get("og:url");
        }
        String resolvedCanonical = resolve(pageUrl, canonical);
        // An absent or unresolvable canonical falls back to the final page URL, so this field is
        // never left "".
        content.setCannonicalUrl(isEmpty(resolvedCanonical) ? pageUrl.toString() : resolvedCanonical);
        String resolvedFavicon = resolve(pageUrl, favicon);
        if (!isEmpty(resolvedFavicon)) {
            content.setFavicon(resolvedFavicon);
        }

        // Preview image
        String image = meta.get("og:image");
        if (isEmpty(image)) {
            image = meta.get("og:image:url");
        }
        // Only now is the first img tag whose src is not a data: URI used, after og:image and
        // og:image:url are both found missing or blank.
        if (isEmpty(image)) {
            Matcher imgMatcher = IMG.matcher(html);
            while (imgMatcher.find()) {
                String src = attributes(imgMatcher.group()).get("src");
                if (!isEmpty(src) && !src.trim().startsWith("data:")) {
                    image = src;
                    break;
                }
            }
        }
        // Relative sources such as "/img/a.png" become absolute against the final page URL.
        String resolvedImage = resolve(pageUrl, image);
        if (!isEmpty(resolvedImage)) {
            content.setImages(resolvedImage);
        }
    }

    /**
     * The attributes of one tag, names lower-cased, values with HTML entities decoded.
     */
    private static Map<String, String> attributes(String tag) {
        Map<String, String> attributes = new HashMap<>();
        // Skip the tag name so that "<meta" is not read as an attribute.
        int start = tag.indexOf(' ');
        // Everything from the first space on is scanned. If there is no space, no attributes are
        // read.
        Matcher matcher = ATTRIBUTE.matcher(start < 0 ? "" : tag.substring(start));
        while (matcher.find()) {
            // Exactly one of the three value groups matched; whichever is not null is taken.
            String value = matcher.group(2) != null ? matcher.group(2)
                    : matcher.group(3) != null ? matcher.group(3) : matcher.group(4);
            String name = matcher.group(1).toLowerCase(Locale.US);
            // When an attribute repeats in one tag, the first value is kept.
            if (!attributes.containsKey(name)) {
                attributes.put(name, decode(value));
            }
        }
        return attributes;
    }

    private static String resolve(URL base, String href) {
        // Blank input and hrefs that java.net.URL cannot parse both give null, which callers treat
        // as not found.
        if (isEmpty(href)) {
            return null;
        }
        try {
            return new URL(base, href.trim()).toString();
        } catch (MalformedURLException e) {
            return null;
        }
    }

    /**
     * Decodes entities and collapses white space.
     */
    private static String clean(String text) {
        // For "A\n  &amp; B" the result is "A & B".
        return decode(text).replaceAll("\\s+", " ").trim();
    }

    private static String decode(String text) {
        // Text with no '&' has no entities, so it is returned as is and Html.fromHtml is skipped.
        if (text.indexOf('&') < 0) {
            return text;
        }
        return Html.fromHtml(text).toString();
    }

    private static boolean isEmpty(String text) {
        // White space alone counts as empty.
        return text == null || text.trim().isEmpty();
    }

    /**
     * Holds the state of one makePreview call: whether it was cancelled and the future of its
     * worker task.
     */
    private static class Crawl {
        volatile boolean cancelled;
        volatile Future<?> future;
    }
}
