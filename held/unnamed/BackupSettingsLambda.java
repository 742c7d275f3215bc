package unnamed;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.enums.EnumEntries;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;
import kotlin.reflect.KFunction;

public final class BackupSettingsLambda implements Function3 {
    /**
     * Variant 0 selects the backup branch, and every other value falls to the default challenge
     * branch.
     */
    public final byte variant;
    /**
     * The five captures have no fixed type; each branch casts them to the types it needs, so a
     * variant paired with the wrong captures throws ClassCastException on entry to invoke.
     */
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final Object fifth;

    public BackupSettingsLambda(Object first, Object second, Object third, Object fourth, Object fifth, byte variant) {
        this.variant = variant;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
    }

    @Override // kotlin.jvm.functions.Function3
    public final Object invoke(Object scopeArg, Object composerArg, Object changedArg) {
        // Base modifier that every spacer, full-width button and progress bar below starts from.
        vp3 modifier = vp3.b;
        switch (variant) {
            case 0:
                TextChipContent owner = (TextChipContent) first;
                WorkingStatus status = (WorkingStatus) second;
                IpodSkin skin = (IpodSkin) third;
                wn5 uiState = (ut3) fourth;
                ut3 expanded = (ut3) fifth;
                ((rq0) scopeArg).getClass();
                u32 composer2 = (u32) composerArg;
                int changed2 = ((Integer) changedArg).intValue();
                // The second argument is true unless the 0x11 bits of changed equal exactly 16;
                // for example changed = 16 gives false, and changed = 17 gives true. When U
                // returns false, the branch skips drawing and calls X instead.
                if (composer2.U(changed2 & 1, (changed2 & 0x11) != 16)) {
                    boolean backupOn = ((BackupUiState) uiState.getValue()).backupOn;
                    // Sentinel that P() is compared against, so a callback is created the first
                    // time even when its key has not changed.
                    xi4 empty = vt0.a;
                    if (!backupOn) {
                        composer2.d0(-312447933);
                        UiHelpers.renderSmallLabel("Back up your Co. conversations, games, playlists, favourites and YouTube playlists to your Google Drive, and restore them on a new phone. Corvo only sees its own hidden folder in your Drive.", null, composer2, 0, 2);
                        sb5.b(composer2, eh5.e(modifier, 12.0F));
                        // Callback caching: the value from P() is replaced and written back with
                        // m0 only if h reports owner changed or the value is still the sentinel.
                        boolean changedOwner = composer2.h(owner);
                        Object backUpAction = composer2.P();
                        if (changedOwner || backUpAction == empty) {
                            backUpAction = new Callback((byte) 0, owner);
                            composer2.m0(backUpAction);
                        }
                        // The enabled flag is status == null, so every button is disabled while a
                        // WorkingStatus was captured.
                        UiHelpers.renderChoiceButton("Back up to Google Drive", (Function0) ((KFunction) backUpAction), eh5.c(modifier, 1.0F), status == null, true, null, composer2, 24966, 32);
                        composer2.q(false);
                    } else {
                        composer2.d0(-311936123);
                        String account = ((BackupUiState) uiState.getValue()).account;
                        // With a null account, the text so far reads "Backing up to your Google
                        // Drive. Last backup: ", and lastBackup and a period are then added.
                        StringBuilder sb = new StringBuilder(account != null ? Strings.concat("Backing up to ", account, ".") : "Backing up to your Google Drive.");
                        sb.append(" Last backup: ");
                        Number number = ((BackupUiState) uiState.getValue()).lastBackupTime;
                        String lastBackup;
                        if (number != null) {
                            // Date uses DateFormat.MEDIUM (2) and time uses SHORT (3), in the
                            // default locale.
                            String dateTime = DateFormat.getDateTimeInstance(2, 3).format(new Date(number.longValue()));
                            dateTime.getClass();
                            Number number2 = ((BackupUiState) uiState.getValue()).lastBackupSize;
                            // The size suffix is appended only when lastBackupSize is non-null;
                            // with no lastBackupTime at all, the label ends in "never".
                            lastBackup = dateTime.concat(number2 != null ? " · ".concat(CollectionUtils.formatSize(number2.longValue())) : "");
                        } else {
                            lastBackup = "never";
                        }
                        UiHelpers.renderSmallLabel(StringBuilders.build(sb, lastBackup, '.'), null, composer2, 0, 2);
                        sb5.b(composer2, eh5.e(modifier, 12.0F));
                        boolean changedOwner2 = composer2.h(owner);
                        Object backUpNowAction = composer2.P();
                        if (changedOwner2 || backUpNowAction == empty) {
                            backUpNowAction = new Callback((byte) 3, owner);
                            composer2.m0(backUpNowAction);
                        }
                        UiHelpers.renderChoiceButton("Back up now", (Function0) ((KFunction) backUpNowAction), eh5.c(modifier, 1.0F), status == null, true, null, composer2, 24966, 32);
                        sb5.b(composer2, eh5.e(modifier, 14.0F));
                        UiHelpers.renderSmallLabel("Back up automatically", null, composer2, 6, 2);
                        sb5.b(composer2, eh5.e(modifier, 6.0F));
                        EnumEntries entries = BackupFrequency.entries;
                        // Labels keep the enum declaration order, so list positions match indexes
                        // into entries.
                        ArrayList arrayList = new ArrayList(CollectionsKt.h(entries));
                        Iterator it = entries.iterator();
                        while (it.hasNext()) {
                            arrayList.add(((BackupFrequency) it.next()).label);
                        }
                        // If the current frequency is not among the entries, indexOf returns -1
                        // and no option matches.
                        int iIndexOf = entries.indexOf(((BackupUiState) uiState.getValue()).frequency);
                        // The non-short-circuit | makes both h calls run on every pass, so the
                        // callback is rebuilt if either owner or entries changed.
                        boolean changed3 = composer2.h(owner) | composer2.h(entries);
                        Object frequencyAction = composer2.P();
                        if (changed3 || frequencyAction == empty) {
                            frequencyAction = new DispatchLambda4(owner, entries, (byte) 6);
                            composer2.m0(frequencyAction);
                        }
                        UiHelpers.renderOptionList(arrayList, iIndexOf, (Function1) frequencyAction, composer2, 0);
                        sb5.b(composer2, eh5.e(modifier, 4.0F));
                        boolean isWifiOnly = ((BackupUiState) uiState.getValue()).wifiOnly;
                        boolean changedOwner3 = composer2.h(owner);
                        Object wifiAction = composer2.P();
                        if (changedOwner3 || wifiAction == empty) {
                            wifiAction = new ReferenceFunction((byte) 1, owner);
                            composer2.m0(wifiAction);
                        }
                        UiHelpers.renderToggle("Only on Wi-Fi", isWifiOnly, (Function1) ((KFunction) wifiAction), false, "Scheduled backups wait for Wi-Fi and enough battery", composer2, 24582, 8);
                        UiHelpers.renderPlaceholder(0, composer2);
                        BackupInfo backupInfo = ((BackupUiState) uiState.getValue()).remoteBackup;
                        // The restore callback wraps only the expanded holder, so it is created
                        // once and never rebuilt for a changed key.
                        Object restoreAction = composer2.P();
                        if (restoreAction == empty) {
                            restoreAction = new ToggleSettingsAction(expanded, (byte) 3);
                            composer2.m0(restoreAction);
                        }
                        Function0 action = (Function0) restoreAction;
                        String subtitle;
                        if (backupInfo != null) {
                            String dateTime2 = DateFormat.getDateTimeInstance(2, 3).format(new Date(backupInfo.time));
                            dateTime2.getClass();
                            String str2 = backupInfo.deviceName;
                            String str3 = str2 != null ? " from ".concat(str2) : null;
                            // With a null deviceName, the subtitle reads "Backup of <date> ·
                            // <size>" with no " from " part.
                            subtitle = StringConcat.join("Backup of ", dateTime2, str3 != null ? str3 : "", " · ", CollectionUtils.formatSize(backupInfo.size));
                        } else {
                            subtitle = "Brings back what a backup holds, alongside what's here";
                        }
                        UiHelpers.renderDeckItem("Restore from Google Drive", action, com.garmetix.app.R.drawable.ic_fmi_download, subtitle, status == null, composer2, 54, 0);
                        UiHelpers.renderPlaceholder(0, composer2);
                        boolean changedOwner4 = composer2.h(owner);
                        Object stopAction = composer2.P();
                        if (changedOwner4 || stopAction == empty) {
                            stopAction = new Callback((byte) 4, owner);
                            composer2.m0(stopAction);
                        }
                        UiHelpers.renderDeckItem("Stop backing up", (Function0) ((KFunction) stopAction), com.garmetix.app.R.drawable.ic_fmi_device, "The backup already on Drive stays", status == null, composer2, 3078, 0);
                        composer2.q(false);
                    }
                    // The status area is drawn after either layout, so progress and messages show
                    // whether backup is on or off.
                    BackupStatus backupStatus = ((BackupUiState) uiState.getValue()).status;
                    if (backupStatus instanceof WorkingStatus) {
                        composer2.d0(-310155917);
                        sb5.b(composer2, eh5.e(modifier, 12.0F));
                        WorkingStatus workingStatus = (WorkingStatus) backupStatus;
                        UiHelpers.renderSmallLabel(workingStatus.what, null, composer2, 0, 2);
                        sb5.b(composer2, eh5.e(modifier, 6.0F));
                        Float f = workingStatus.fraction;
                        // A known fraction gets the determinate progress call with a lambda
                        // supplying it; a null fraction gets the uu4.d call without one.
                        if (f != null) {
                            composer2.d0(682738381);
                            // Keyed on the fraction value, so a new progress lambda is cached
                            // whenever the fraction changes.
                            boolean changedFraction = composer2.f(f);
                            Object progressAction = composer2.P();
                            if (changedFraction || progressAction == empty) {
                                progressAction = new ProgressColorAction(f, (byte) 0);
                                composer2.m0(progressAction);
                            }
                            Function0 progress = (Function0) progressAction;
                            yp3 fillWidth = eh5.c(modifier, 1.0F);
                            uu4.c(0.0F, 0, 48, skin.progress, skin.inset, composer2, fillWidth, progress, null);
                            composer2.q(false);
                        } else {
                            composer2.d0(682743273);
                            uu4.d(eh5.c(modifier, 1.0F), skin.progress, skin.inset, 0, 0.0F, composer2, 6);
                            composer2.q(false);
                        }
                        composer2.q(false);
                    } else if (backupStatus instanceof SuccessStatus) {
                        composer2.d0(682747991);
                        String str4 = ((SuccessStatus) backupStatus).message;
                        boolean changedOwner5 = composer2.h(owner);
                        Object dismissSuccess = composer2.P();
                        if (changedOwner5 || dismissSuccess == empty) {
                            dismissSuccess = new Callback((byte) 1, owner);
                            composer2.m0(dismissSuccess);
                        }
                        // Success and failure show the same message view and differ only in the
                        // Callback variant used to dismiss them.
                        CollectionUtils.renderMessage(str4, (Function0) ((KFunction) dismissSuccess), composer2, 0);
                        composer2.q(false);
                    } else if (backupStatus instanceof FailedResult) {
                        composer2.d0(682750775);
                        String lastError = ((FailedResult) backupStatus).message;
                        boolean changedOwner6 = composer2.h(owner);
                        Object dismissError = composer2.P();
                        if (changedOwner6 || dismissError == empty) {
                            dismissError = new Callback((byte) 2, owner);
                            composer2.m0(dismissError);
                        }
                        CollectionUtils.renderMessage(lastError, (Function0) ((KFunction) dismissError), composer2, 0);
                        composer2.q(false);
                    } else {
                        // A null status or any other subtype still opens and closes an empty group
                        // so that the d0/q calls stay paired.
                        composer2.d0(682752877);
                        composer2.q(false);
                    }
                } else {
                    composer2.X();
                }
                return Unit.INSTANCE;
            default:
                // The default branch expects the question text, a ChallengeState, and three
                // Strings: your answer, the peer's name and the peer's answer.
                String text = (String) first;
                ChallengeState state = (ChallengeState) second;
                String myAnswer = (String) third;
                String peerName = (String) fourth;
                String peerAnswer = (String) fifth;
                ((rq0) scopeArg).getClass();
                u32 composer = (u32) composerArg;
                int changed = ((Integer) changedArg).intValue();
                if (composer.U(changed & 1, (changed & 0x11) != 16)) {
                    UiHelpers.renderUpperTitle("Never have I ever…", composer, 6);
                    sb5.b(composer, eh5.i(modifier, 4.0F));
                    // Uppercases only the first character with Locale.ROOT, so "ate snails"
                    // becomes "Ate snails"; empty text is left as is.
                    if (text.length() > 0) {
                        String upperCase = String.valueOf(text.charAt(0));
                        upperCase.getClass();
                        String upperCase2 = upperCase.toUpperCase(Locale.ROOT);
                        upperCase2.getClass();
                        text = upperCase2 + text.substring(1);
                    }
                    UiHelpers.renderLabel(text, 0, composer, 0, 2);
                    // Answers appear only after the state is revealed; before that, only the title
                    // and question show.
                    if (state.isRevealed()) {
                        composer.d0(-1821736878);
                        sb5.b(composer, eh5.i(modifier, 8.0F));
                        d55 measurementPolicy = c55.a(new uj(10.0F, true, new dq1(false)), xi4.v, composer, 6);
                        int compositeKeyHash = Long.hashCode(composer.T);
                        md4 compositionLocalMap = composer.l();
                        yp3 materialized = h8.G(composer, modifier);
                        pt0.d.getClass();
                        composer.g0();
                        // When S is true, a node is created via k(yu2.d0), and otherwise p0() is
                        // called; the four values are then passed through sb5.H in the order
                        // shown.
                        if (composer.S) {
                            composer.k(yu2.d0);
                        } else {
                            composer.p0();
                        }
                        sb5.H(composer, measurementPolicy, xi4.E);
                        sb5.H(composer, compositionLocalMap, xi4.D);
                        sb5.H(composer, compositeKeyHash, xi4.F);
                        sb5.C(composer);
                        sb5.H(composer, materialized, xi4.C);
                        // getClass() throws NullPointerException if an answer is null, before any
                        // label for it is drawn.
                        myAnswer.getClass();
                        UiHelpers.renderHaveOrNeverLabel("You", myAnswer, composer, 6);
                        peerAnswer.getClass();
                        UiHelpers.renderHaveOrNeverLabel(peerName, peerAnswer, composer, 0);
                        // q(true) closes the row opened at g0, and the following q(false) closes
                        // the d0 group.
                        composer.q(true);
                        composer.q(false);
                    } else {
                        composer.d0(-1821528341);
                        composer.q(false);
                    }
                } else {
                    composer.X();
                }
                return Unit.INSTANCE;
        }
    }
}
