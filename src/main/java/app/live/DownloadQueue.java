/*
 * Keeps a first-in, first-out queue of song URLs with their target file paths and downloads the
 * head entry on a background thread through SongDownloader. enqueue skips null arguments, paths
 * that already exist and URLs already queued, then calls startWorker, which starts a thread only
 * while no worker reference is held. Under the queue's lock, the thread takes the head as the
 * current entry and builds a downloader whose callbacks report progress and completion to the
 * HostMusicIntent listener. It then starts the download outside the lock. Completion callbacks and
 * a failed start go through resetCurrent, which drops the current entry and releases the
 * downloader and worker reference, while cancelAll empties everything.
 */
package app.live;

import app.chorus.download.SongActionListener2;
import app.download3.SongDownloader;

import com.app.hero.ui.live.HostMusicIntent;

import java.io.File;
import java.util.ArrayList;

public class DownloadQueue {

    /**
     * Parallel to paths: enqueue appends to both lists together, so index i of urls and index i of
     * paths form one entry.
     */
    private ArrayList<String> urls = new ArrayList<>();
    private ArrayList<String> paths = new ArrayList<>();
    private String currentUrl = null;
    private String currentPath = null;
    /**
     * Set by onSongPaused for the current URL and used as the divisor in onSongFinished; 0 means
     * no total is known, and then no progress is reported.
     */
    private int totalSize = 0;
    private SongDownloader downloader = null;
    private boolean cancelled = false;
    /**
     * Non-null while a worker has been started and not yet released; startWorker returns early
     * while this is set.
     */
    private Thread worker = null;
    private HostMusicIntent listener;

    public DownloadQueue(HostMusicIntent listener) {
        this.listener = listener;
    }

    /**
     * Removes the current URL and path from the lists if the URL is still queued, then clears the
     * current state and disconnects the downloader so the next worker begins at the new head. It
     * does not start another worker; that waits for a later enqueue or startWorker call.
     */
    private synchronized void resetCurrent() {
        for (int i = 0; i < urls.size(); i++) {
            if (urls.get(i).equals(currentUrl)) {
                urls.remove(currentUrl);
                paths.remove(currentPath);
                break;
            }
        }
		currentUrl = null;
		currentPath = null;
		totalSize = 0;
        if (downloader != null) {
            downloader.disconnect();
            downloader = null;
        }

        if (worker != null) {
            Thread.interrupted();
			worker = null;
        }
    }

    public synchronized void enqueue(String url, String path) {
        if (url == null || path == null) {
            return;
        }
		// A file already at the target path counts as downloaded, so the entry is not queued and
		// startWorker is not called.
		if (new File(path).exists()) {
            return;
        }
		boolean inQueue = false;
		for (int i = 0; i < urls.size(); i++) {
			if (urls.get(i).equals(url)) {
                inQueue = true;
                break;
            }
        }
		// A duplicate URL is not appended again, but startWorker still runs, so enqueueing an
		// existing URL can restart an idle queue.
		if (!inQueue) {
            urls.add(url);
            paths.add(path);
        }
		startWorker();
    }

    public synchronized void startWorker() {
		if (worker != null) {
            return;
        }
        
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                final SongDownloader dlr;
                final String headUrl;
                final String headPath;
                synchronized (DownloadQueue.this) {
				// With nothing queued, or another entry still current, the thread releases the
				// worker reference and ends without downloading.
				if (urls.size() <= 0 || currentUrl != null) {
                    if (worker != null) {
                        Thread.interrupted();
                        worker = null;
                    }
                    return;
                }
				try {
                    currentUrl = urls.get(0);
                    currentPath = paths.get(0);
                } catch (Exception e) {
                }
                // Any earlier downloader is disconnected before it is replaced, so only one
                // connection is held.
                if (downloader != null) {
                    downloader.disconnect();
                    downloader = null;
                }

                // onSongRemoved and onSongAdded both end the current entry through resetCurrent
                // before forwarding the URL to the listener, which may be null.
                downloader = new SongDownloader(new SongActionListener2() {
                    @Override
                    public void onSongRemoved(String url) {
						resetCurrent();
                        if (listener != null) {
                            listener.onSongRemoved(url);
                        }
					}

                    @Override
                    public void onSongAdded(String url) {
						resetCurrent();
                        if (listener != null) {
                            listener.onSongAdded(url);
                        }
					}

                    @Override
                    public void onSongStateChanged(String s, int i) {
					}

                    @Override
                    public void onSongProgress(String url, int size) {
					}

                    // Only a pause for the current URL sets the total; events for other URLs are
                    // ignored.
                    @Override
                    public void onSongPaused(String url, int size) {
						if (url != null && url.equals(currentUrl)) {
                            totalSize = size;
                        }
					}

                    @Override
                    public void onSongResumed(String s, int i) {
					}

                    @Override
                    public void onSongFinished(String url, int size) {
						// For example, a total of 4000 and a size of 3000 give 0.75 and report 75,
						// while a size of 5000 gives 1.25, which is capped at 1 and reports 100.
						if (totalSize != 0) {
                            // progress in percent of the known total size
                            float ratio = size / (float) totalSize;
                            if (ratio >= 1) {
                                ratio = 1;
                            }
                            if (listener != null) {
                                listener.onDownloadProgress(url, (int) (ratio * 100));
                            }
                        }
					}

                    @Override
                    public void onSongFailed(String url, int p2) {
					}
                });
                // Copies are taken inside the lock so startDownload runs without holding it,
                // leaving the synchronized callbacks, enqueue and cancelAll free to run during the
                // download.
                dlr = downloader;
                headUrl = currentUrl;
                headPath = currentPath;
                }
                
				try {
                    // If starting the download throws, the current entry is dropped through
                    // resetCurrent, as on completion.
                    dlr.startDownload(headUrl, headUrl, headPath, 0);
                } catch (Exception e) {
                    resetCurrent();
                }
            }
        });
        
		worker.start();
    }

    /**
     * Unlike resetCurrent, this drops every queued entry, not just the current one, and also
     * releases the downloader and worker reference.
     */
    public synchronized void cancelAll() {
        cancelled = true;
        urls.clear();
        paths.clear();
        currentUrl = null;
        currentPath = null;
        totalSize = 0;
        
		if (downloader != null) {
            downloader.disconnect();
            downloader = null;
        }
        
		if (worker != null) {
            Thread.interrupted();
            worker = null;
        }
    }
}
