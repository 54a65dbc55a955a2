package com.google.android.play.core.assetpacks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.assetpacks.model.AssetPackErrorCode;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Stand-in for Google Play's asset-pack service, which is not served. Packs come from the folder
 * that the system property assetpacks.source.dir names, one sub-folder a pack. fetch moves a pack
 * through its statuses on the main looper, one step every STEP_MS: each DOWNLOADING step copies
 * one file into a staging folder, then TRANSFERRING, then COMPLETED moves the staging folder to
 * files/assetpacks/PACK in the app's storage, where getPackLocation finds it. Every step is told to
 * the registered listeners; a cancel or a removal can come between two steps.
 */
public class AssetPackManager {
    public static final String SOURCE_DIR_PROPERTY = "assetpacks.source.dir";
    public static final long STEP_MS = 100;

    /** A pack that this manager downloads or has downloaded. */
    private static final class Download {
        final String name;
        final List<Path> files;
        final long total;
        int status = AssetPackStatus.PENDING;
        int errorCode = AssetPackErrorCode.NO_ERROR;
        int copied;
        long bytes;

        Download(String name, List<Path> files, long total) {
            this.name = name;
            this.files = files;
            this.total = total;
        }

        AssetPackState state() {
            return new AssetPackState(name, status, errorCode, bytes, total);
        }
    }

    private final File sourceRoot;
    private final File storageRoot;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Download> downloads = new HashMap<>();
    private final List<AssetPackStateUpdateListener> listeners = new CopyOnWriteArrayList<>();

    AssetPackManager(Context context) {
        String source = System.getProperty(SOURCE_DIR_PROPERTY);
        sourceRoot = source == null ? null : new File(source);
        storageRoot = new File(context.getFilesDir(), "assetpacks");
    }

    public void registerListener(AssetPackStateUpdateListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(AssetPackStateUpdateListener listener) {
        listeners.remove(listener);
    }

    /** Starts every named pack that is neither installed nor on its way; answers with their states. */
    public Task<AssetPackStates> fetch(List<String> packNames) {
        Map<String, AssetPackState> states = new HashMap<>();
        synchronized (this) {
            AssetPackException missing = findMissing(packNames);
            if (missing != null) {
                return Tasks.forException(missing);
            }
            for (String name : packNames) {
                AssetPackState state = state(name);
                // FAILED, CANCELED and NOT_INSTALLED (the statuses past COMPLETED) start anew.
                if (state.status() > AssetPackStatus.COMPLETED) {
                    Download download = newDownload(name);
                    downloads.put(name, download);
                    schedule(download);
                    state = download.state();
                }
                states.put(name, state);
            }
        }
        return Tasks.forResult(new AssetPackStates(states));
    }

    /** Turns every named pack that is still on its way into CANCELED; returns all their states. */
    public AssetPackStates cancel(List<String> packNames) {
        Map<String, AssetPackState> states = new HashMap<>();
        List<AssetPackState> canceled = new ArrayList<>();
        synchronized (this) {
            AssetPackException missing = findMissing(packNames);
            if (missing != null) {
                throw missing;
            }
            for (String name : packNames) {
                Download download = downloads.get(name);
                if (download != null && download.status < AssetPackStatus.COMPLETED) {
                    download.status = AssetPackStatus.CANCELED;
                    delete(staging(name));
                    canceled.add(download.state());
                }
                states.put(name, state(name));
            }
        }
        for (AssetPackState state : canceled) {
            tell(state);
        }
        return new AssetPackStates(states);
    }

    public Task<Void> removePack(String packName) {
        synchronized (this) {
            AssetPackException missing = findMissing(List.of(packName));
            if (missing != null) {
                return Tasks.forException(missing);
            }
            downloads.remove(packName);
            delete(staging(packName));
            delete(installed(packName));
        }
        return Tasks.forResult(null);
    }

    public Task<AssetPackStates> getPackStates(List<String> packNames) {
        Map<String, AssetPackState> states = new HashMap<>();
        synchronized (this) {
            AssetPackException missing = findMissing(packNames);
            if (missing != null) {
                return Tasks.forException(missing);
            }
            for (String name : packNames) {
                states.put(name, state(name));
            }
        }
        return Tasks.forResult(new AssetPackStates(states));
    }

    /** Null while the pack is not installed. */
    public AssetPackLocation getPackLocation(String packName) {
        File dir = installed(packName);
        return isPackName(packName) && dir.isDirectory() ? new AssetPackLocation(AssetPackLocation.STORAGE_FILES, dir.getPath()) : null;
    }

    /** Asks the user on the activity; answers Activity.RESULT_OK or RESULT_CANCELED. */
    public Task<Integer> showConfirmationDialog(Activity activity) {
        if (activity.isFinishing()) {
            return Tasks.forException(new AssetPackException(AssetPackErrorCode.INTERNAL_ERROR,
                    "No activity to show the confirmation dialog on"));
        }
        final TaskCompletionSource<Integer> choice = new TaskCompletionSource<>();
        new AlertDialog.Builder(activity)
                .setMessage("Download the requested asset packs?")
                .setPositiveButton(android.R.string.ok, (dialog, which) -> choice.trySetResult(Activity.RESULT_OK))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> choice.trySetResult(Activity.RESULT_CANCELED))
                .setOnCancelListener(dialog -> choice.trySetResult(Activity.RESULT_CANCELED))
                .show();
        return choice.getTask();
    }

    // -------------------------------------------------------------------------

    private void schedule(final Download download) {
        handler.postDelayed(() -> step(download), STEP_MS);
    }

    private void step(Download download) {
        AssetPackState state;
        synchronized (this) {
            // Canceled, removed or fetched anew since this step was posted.
            if (downloads.get(download.name) != download || download.status == AssetPackStatus.CANCELED) {
                return;
            }
            try {
                if (download.copied < download.files.size()) {
                    Path from = download.files.get(download.copied);
                    Path to = staging(download.name).toPath().resolve(source(download.name).toPath().relativize(from));
                    Files.createDirectories(to.getParent());
                    Files.copy(from, to, StandardCopyOption.REPLACE_EXISTING);
                    download.bytes += Files.size(to);
                    download.copied++;
                    download.status = AssetPackStatus.DOWNLOADING;
                } else if (download.status != AssetPackStatus.TRANSFERRING) {
                    download.status = AssetPackStatus.TRANSFERRING;
                } else {
                    delete(installed(download.name));
                    Files.createDirectories(staging(download.name).toPath());
                    Files.move(staging(download.name).toPath(), installed(download.name).toPath());
                    download.status = AssetPackStatus.COMPLETED;
                }
            } catch (IOException e) {
                download.status = AssetPackStatus.FAILED;
                download.errorCode = AssetPackErrorCode.INTERNAL_ERROR;
            }
            state = download.state();
        }
        tell(state);
        if (state.status() < AssetPackStatus.COMPLETED) {
            schedule(download);
        }
    }

    private void tell(AssetPackState state) {
        for (AssetPackStateUpdateListener listener : listeners) {
            listener.onStateUpdate(state);
        }
    }

    /** The first named pack that is no pack name, or neither in the source folder nor installed, as an exception. */
    private AssetPackException findMissing(List<String> packNames) {
        for (String name : packNames) {
            if (!isPackName(name) || !(sourceRoot != null && source(name).isDirectory()) && !installed(name).isDirectory()) {
                return new AssetPackException(AssetPackErrorCode.PACK_UNAVAILABLE, "No asset pack named " + name);
            }
        }
        return null;
    }

    /** The pack's state: its download's, else COMPLETED when installed, else NOT_INSTALLED. */
    private AssetPackState state(String name) {
        Download download = downloads.get(name);
        if (download != null) {
            return download.state();
        }
        if (installed(name).isDirectory()) {
            long size = size(files(installed(name)));
            return new AssetPackState(name, AssetPackStatus.COMPLETED, AssetPackErrorCode.NO_ERROR, size, size);
        }
        return new AssetPackState(name, AssetPackStatus.NOT_INSTALLED, AssetPackErrorCode.NO_ERROR, 0, size(files(source(name))));
    }

    /** A pack is one sub-folder: not empty, "." or "..", and holding no separator. */
    private static boolean isPackName(String name) {
        return !name.isEmpty() && !name.equals(".") && !name.equals("..") && new File(name).getName().equals(name);
    }

    private Download newDownload(String name) {
        List<Path> files = files(source(name));
        return new Download(name, files, size(files));
    }

    private File source(String name) {
        return new File(sourceRoot, name);
    }

    private File installed(String name) {
        return new File(storageRoot, name);
    }

    private File staging(String name) {
        return new File(storageRoot, name + ".part");
    }

    /** The regular files under dir, in path order; none when it is missing. */
    private static List<Path> files(File dir) {
        if (!dir.isDirectory()) {
            return new ArrayList<>();
        }
        try (Stream<Path> paths = Files.walk(dir.toPath())) {
            return paths.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        } catch (IOException e) {
            return new ArrayList<>();
        }
    }

    private static long size(List<Path> files) {
        long total = 0;
        for (Path file : files) {
            total += file.toFile().length();
        }
        return total;
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
