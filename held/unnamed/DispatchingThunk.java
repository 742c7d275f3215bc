/*
 * Bundles many unrelated zero-argument actions into one Function0. The kind byte picks a branch in
 * invoke, and the target object is cast to whatever type that branch needs, so every instance must
 * be built with a kind and a target that match. The branches range from draining queued tree-node
 * notifications and fetching and parsing a remote catalog to clamping progress fractions and
 * firing callbacks. Kinds 0 to 18 have their own branches, and any other value falls to the
 * default, which treats the target as a Worker.
 */
package unnamed;

import android.app.RemoteAction;
import android.graphics.Shader;

import androidx.work.Worker;

import java.io.File;
import java.util.HashSet;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function0;
import kotlin.ranges.RangesKt;

public final class DispatchingThunk implements Function0 {
    /**
     * Selects the branch in invoke; a target of the wrong type for its kind fails there with a
     * ClassCastException at the cast.
     */
    public final byte kind;
    public final Object target;

    public DispatchingThunk(byte kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        byte kind = this.kind;
        Object target = this.target;
        Shader shader = null;
        int i = 0;
        switch (kind) {
            case 0: {
                ViewTreeNode viewTreeNode = (ViewTreeNode) target;
                // Clears the scheduled flag before draining, then walks the queued layout nodes
                // and the plain nodes in turn. Each queue has a key map that is read at the same
                // index, and only attached nodes are notified.
                viewTreeNode.scheduled = false;
                HashSet<CompatNode> pending = new HashSet<>();
                EntryMap layoutNodes = viewTreeNode.layoutNodes;
                if (layoutNodes != null) {
                    Object[] content = layoutNodes.content;
                    int count = layoutNodes.size;
                    // count is read once before the loop. Afterwards both the queue and its key
                    // map are cleared, so detached entries are dropped without any notification.
                    for (int index = 0; index < count; index++) {
                        LayoutNode layoutNode = (LayoutNode) content[index];
                        EntryMap layoutNodeKeys = viewTreeNode.layoutNodeKeys;
                        if (layoutNodeKeys == null) {
                            layoutNodeKeys = new EntryMap();
                            viewTreeNode.layoutNodeKeys = layoutNodeKeys;
                        }
                        Slot slot = (Slot) layoutNodeKeys.get(index);
                        // For a layout node, the head of its node chain is what gets the
                        // attachment check and the notification.
                        ContainerHolder head = layoutNode.nodes.head;
                        if (head.isAttached) {
                            ViewTreeNode.notifyNode(head, slot);
                        }
                    }
                    layoutNodes.clear();
                    EntryMap layoutNodeKeys = viewTreeNode.layoutNodeKeys;
                    if (layoutNodeKeys != null) {
                        layoutNodeKeys.clear();
                    }
                }
                EntryMap nodes = viewTreeNode.nodes;
                if (nodes != null) {
                    Object[] content = nodes.content;
                    int count = nodes.size;
                    while (i < count) {
                        ContainerHolder node = (CompatNode) content[i];
                        EntryMap nodeKeys = viewTreeNode.nodeKeys;
                        if (nodeKeys == null) {
                            nodeKeys = new EntryMap();
                            viewTreeNode.nodeKeys = nodeKeys;
                        }
                        Slot slot = (Slot) nodeKeys.get(i);
                        if (node.isAttached) {
                            ViewTreeNode.notifyNode(node, slot);
                        }
                        i++;
                    }
                    nodes.clear();
                    EntryMap nodeKeys = viewTreeNode.nodeKeys;
                    if (nodeKeys != null) {
                        nodeKeys.clear();
                    }
                }
                for (CompatNode compatNode : pending) {
                    compatNode.refreshLocals();
                }
                return Unit.INSTANCE;
            }
            case 1:
                return ((ContextHolder) target).source.lazyValue.getValue();
            case 2:
                return new HttpClientWrapper((HttpClient) ((CloseCallback) target).invoke());
            case 3:
                // Interpolates from 24 down to 16 by the fraction that was read: 0 gives 24, 0.5
                // gives 20 and 1 gives 16.
                return new ApproxEquality(InterpolationKt.lerp(24.0f, 16.0f, ((PropertyFunctionAdapter) target).readFloat()));
            case 4: {
                PluginManager pluginManager = (PluginManager) target;
                HttpClient httpClient = pluginManager.httpClient;
                PlayerController playerController = pluginManager.controller;
                // Builds a request to the catalog URL and executes it; the response must then be
                // closed on both the success and the failure paths below.
                RequestBuilder requestBuilder = new RequestBuilder();
                FileParser companion = PluginCatalog.Companion;
                companion.getClass();
                requestBuilder.url(PluginCatalog.CATALOG_URL);
                DownloadRequest request = new DownloadRequest(requestBuilder);
                HttpResponse2 response = new HttpCall(httpClient, request).execute();
                PluginCatalog catalog;
                try {
                    if (!response.isSuccessful) {
                        // A non-success status aborts with the code in the message, for example
                        // catalog returned 404, and nothing is parsed.
                        throw new IllegalStateException(("catalog returned " + response.code).toString());
                    }
                    ResponseBody responseBody = response.body;
                    String body = responseBody != null ? responseBody.string() : null;
                    // A missing body is treated as an empty string, so parsing still runs on it.
                    if (body == null) {
                        body = "";
                    }
                    catalog = FileParser.parse(companion, body);
                    // The catalog file's parent directories are created first, and then the
                    // catalog file and the raw body are handed to FilesKt.i.
                    File parentFile = ((File) playerController.catalogFile).getParentFile();
                    if (parentFile != null) {
                        parentFile.mkdirs();
                    }
                    FilesKt.i((File) playerController.catalogFile, body);
                } catch (Throwable th) {
                    try {
                        throw th;
                    } finally {
                        CloseableKt.closeFinally(response, th);
                    }
                }
                // On success the response is closed with no cause, and the parsed catalog, not the
                // raw text, is returned.
                CloseableKt.closeFinally(response, null);
                return catalog;
            }
            case 5: {
                ListEntry listEntry = (ListEntry) CollectionsKt.lastOrNull(((Batcher) target).layoutInfo().items);
                // Index of the last laid-out item, or 0 when the item list is empty.
                return listEntry != null ? ((IntHolder) listEntry).index : i;
            }
            case 6:
                return MenuAction.perform((MenuAction) target);
            case 7: {
                SealedClassInfo sealedClassInfo = (SealedClassInfo) target;
                SerialDescriptor[] typeParameters = new SerialDescriptor[0];
                // Builds a sealed-kind descriptor under a fixed serial name, with no type
                // parameters, filled in by a builder made for this class info.
                SealedSchemaBuilder builder = new SealedSchemaBuilder(sealedClassInfo, (byte) 0);
                return SealedDescriptorFactory.buildSerialDescriptor("com.garmetix.core.co.net.CoMessage", MessageSerializers.sealedKind, typeParameters, builder);
            }
            case 8: {
                SerialDescriptorImpl serialDescriptorImpl = (SerialDescriptorImpl) target;
                return UiHelpers.hashCodeImpl(serialDescriptorImpl, serialDescriptorImpl.typeParameters);
            }
            case 9: {
                MagnifierState magnifierState = (MagnifierState) target;
                ParcelableMutableState sizeState = magnifierState.size;
                // 9205357640488583168L marks an unspecified size
                return ((SizeUtils) sizeState.getValue()).packed != 9205357640488583168L && !SizeUtils.isEmpty(((SizeUtils) sizeState.getValue()).packed)
                        ? magnifierState.brush.createShader(((SizeUtils) sizeState.getValue()).packed) : shader;
            }
            case 10:
                // Clamps to the unit range, so 1.3 becomes 1.0 and -0.2 becomes 0.0.
                return RangesKt.coerceIn(((Rendering) ((ProgressStyle) target)).progress, 0.0f, 1.0f);
            case 11:
                return RangesKt.coerceIn(((Splitting) ((LiveInfo) target)).fraction, 0.0f, 1.0f);
            case 12:
                ((Boolean) ((SliderState) target).pressed.getValue()).booleanValue();
                return Unit.INSTANCE;
            case 13:
                ((DismissibleContinuation) ((Key) target)).dismiss();
                return Boolean.TRUE;
            case 14: {
                NodeHolder nodeHolder = (NodeHolder) target;
                // Drops the pending value, then invalidates the draw, semantics and measurement of
                // the same node in that order, and reports TRUE.
                nodeHolder.pendingValue = null;
                Preconditions2.invalidateDraw(nodeHolder);
                ClipModifiers.invalidateSemantics(nodeHolder);
                BorderModifiers.invalidateMeasurement(nodeHolder);
                return Boolean.TRUE;
            }
            case 15:
                RadioUtils.sendPendingIntent(((RemoteAction) target).getActionIntent());
                return Unit.INSTANCE;
            case 16:
                return new Packed(((Density2) target).packedSize());
            case 17: {
                ToggleState toggleState = (ToggleState) target;
                // Passes the negated checked flag, so a toggle that is checked asks for false.
                toggleState.onToggle.invoke(Boolean.valueOf(!toggleState.checked));
                return Unit.INSTANCE;
            }
            case 18: {
                DownloadProgress2 downloadProgress2 = (DownloadProgress2) target;
                // Both counts are converted to float before dividing and the result is then
                // clamped: 3 of 4 gives 0.75, and 5 of 4 would give 1.25, which is clamped to 1.0.
                return RangesKt.coerceIn(((float) downloadProgress2.done) / ((float) downloadProgress2.total), 0.0f, 1.0f);
            }
            default:
                // Every kind outside 0 to 18 ends here, so its target must be a Worker.
                return ((Worker) target).d();
        }
    }
}
