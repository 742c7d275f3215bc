/*
 * An immutable Parcelable value that carries the result of a sign-in: authority, package name,
 * token, scope list, account, pending resolution intent and extras. equals and hashCode both cover
 * exactly these seven fields, so equal results hash alike. writeToParcel writes each field under
 * its own numeric id from 1 to 7 inside one outer header, and CREATOR rebuilds an instance from
 * such a parcel.
 */
package unnamed;

import android.app.PendingIntent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class SignInResult extends ParcelableBase {
    /**
     * The Parcelable machinery uses this creator to read instances back from a parcel.
     */
    public static final Parcelable.Creator<SignInResult> CREATOR = new SignInResultCreator((byte) 9);
    public final String authority;
    public final GoogleSignInAccount account;
    public final Bundle extras;
    public final String packageName;
    public final PendingIntent resolution;
    public final List scopes;
    public final String token;

    /**
     * Only the scope list goes through checkNotNull; the strings, account, intent and bundle may
     * be stored as null.
     */
    public SignInResult(String authority, String packageName, String token, ArrayList scopes, GoogleSignInAccount account, PendingIntent resolution, Bundle extras) {
        this.authority = authority;
        this.packageName = packageName;
        this.token = token;
        ComposeUtils.checkNotNull(scopes);
        this.scopes = scopes;
        this.account = account;
        this.resolution = resolution;
        this.extras = extras;
    }

    @Override
    public final boolean equals(Object other) {
        if (other instanceof SignInResult) {
            SignInResult signInResult = (SignInResult) other;
            // Each field is compared with areEqual and the checks stop at the first mismatch; any
            // object that is not a SignInResult, null included, is unequal.
            if (CollectionUtils.areEqual(this.authority, signInResult.authority) && CollectionUtils.areEqual(this.packageName, signInResult.packageName) && CollectionUtils.areEqual(this.token, signInResult.token) && CollectionUtils.areEqual(this.scopes, signInResult.scopes) && CollectionUtils.areEqual(this.resolution, signInResult.resolution) && CollectionUtils.areEqual(this.account, signInResult.account) && CollectionUtils.areEqual(this.extras, signInResult.extras)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Hashes the same seven fields that equals compares, so the equals and hashCode contract
        // holds.
        return Arrays.hashCode(new Object[]{this.authority, this.packageName, this.token, this.scopes, this.resolution, this.account, this.extras});
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // Opens the outer header and keeps its position, which endHeader needs at the end to close
        // it after all seven fields are written.
        int beginHeader = AsciiUtil.beginHeader(parcel, 20293);
        AsciiUtil.writeString(parcel, 1, this.authority);
        AsciiUtil.writeString(parcel, 2, this.packageName);
        AsciiUtil.writeString(parcel, 3, this.token);
        // Unlike the other fields, the scope list is written with the plain Parcel call, so it is
        // wrapped in its own begin and end header pair under id 4.
        int beginHeader2 = AsciiUtil.beginHeader(parcel, 4);
        parcel.writeStringList(this.scopes);
        AsciiUtil.endHeader(parcel, beginHeader2);
        // The caller's flags are passed on to the nested account and intent parcelables.
        AsciiUtil.writeParcelable(parcel, 5, this.account, flags);
        AsciiUtil.writeParcelable(parcel, 6, this.resolution, flags);
        AsciiUtil.writeBundle(parcel, 7, this.extras);
        AsciiUtil.endHeader(parcel, beginHeader);
    }
}
