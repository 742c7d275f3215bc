/*
 * Converts a PluginManifest to and from a 14-field form through one shared descriptor, whose
 * element positions are the indexes used throughout. Writing (a) always emits the six leading
 * fields. Each of the eight trailing fields is emitted only when output.w returns true or the
 * value differs from its empty or null default. Reading (b) loops over the indexes the input
 * reports and records each one as a bit, then hands that mask and the collected values to the
 * PluginManifest constructor. c supplies serializers per index in the same order, with slots 10 to
 * 13 taken from PluginManifest.lazySerializers as in a and b.
 */
package unnamed

public object PluginManifestSerializer : j42 {
  /**
   * The position of each name below is its index in a, b and c, so reordering or inserting one
   * shifts every index and every bit in b's mask; the last argument is false for the first six
   * names and true for the last eight.
   */
  private val descriptor: yb5 = zi4("com.garmetix.core.plugin.pkg.PluginManifest", this, 14).apply {
    j("id", false)
    j("name", false)
    j("version", false)
    j("versionName", false)
    j("apiLevel", false)
    j("entry", false)
    j("summary", true)
    j("publisher", true)
    j("license", true)
    j("source", true)
    j("capabilities", true)
    j("network", true)
    j("mediaSources", true)
    j("nativeLibraries", true)
  }

  override fun a(encoder: wq5, o: Any?) {
    val value = o as PluginManifest
    val output = encoder.a(descriptor)
    val lazy = PluginManifest.lazySerializers

    val id: String = value.id
    val mediaSources: List<String> = value.mediaSources
    val network: List<String> = value.network
    val capabilities: List<String> = value.capabilities
    val nativeLibraries: List<String> = value.nativeLibraries
    val summary: String = value.summary
    val publisher: String = value.publisher
    val license: String? = value.license
    val source: String? = value.source

    output.u(descriptor, 0, id)
    output.u(descriptor, 1, value.name)
    output.l(2, value.version, descriptor)
    output.u(descriptor, 3, value.versionName)
    output.l(4, value.apiLevel, descriptor)
    output.u(descriptor, 5, value.entry)
    // An empty summary is omitted unless output.w(descriptor) is true; publisher follows the same
    // rule, license and source are omitted when null, and the four lists when empty.
    if (output.w(descriptor) || summary != "") {
      output.u(descriptor, 6, summary)
    }
    if (output.w(descriptor) || publisher != "") {
      output.u(descriptor, 7, publisher)
    }
    if (output.w(descriptor) || license != null) {
      output.p(descriptor, 8, hr5.a, license)
    }
    if (output.w(descriptor) || source != null) {
      output.p(descriptor, 9, hr5.a, source)
    }
    if (output.w(descriptor) || capabilities != emptyList<String>()) {
      output.q(descriptor, 10, lazy[10].value as ds2, capabilities)
    }
    if (output.w(descriptor) || network != emptyList<String>()) {
      output.q(descriptor, 11, lazy[11].value as ds2, network)
    }
    if (output.w(descriptor) || mediaSources != emptyList<String>()) {
      output.q(descriptor, 12, lazy[12].value as ds2, mediaSources)
    }
    if (output.w(descriptor) || nativeLibraries != emptyList<String>()) {
      output.q(descriptor, 13, lazy[13].value as ds2, nativeLibraries)
    }
    // Every write above falls between encoder.a(descriptor) and this call on the same output.
    output.v(descriptor)
  }

  override fun b(decoder: c51): Any? {
    val input = decoder.s(descriptor)
    val lazy = PluginManifest.lazySerializers
    // Bit n is set when index n is read: a manifest holding only the six leading fields gives
    // 0x3F, and adding license gives 0x13F.
    var seen = 0

    // Fields never read stay null or 0 and are passed on as such.
    var field0: String? = null
    var field1: String? = null
    var field2 = 0
    var field3: String? = null
    var field4 = 0
    var field5: String? = null
    var field6: String? = null
    var field7: String? = null
    var field8: String? = null
    var field9: String? = null
    var field10: List<String>? = null
    var field11: List<String>? = null
    var field12: List<String>? = null
    var field13: List<String>? = null

    var continueLoop = true
    while (continueLoop) {
      // -1 ends the loop; a repeated index overwrites the earlier value, and for indexes 8 to 13
      // the earlier value is passed into the read call.
      when (val index = input.f(descriptor)) {
        -1 -> {
          continueLoop = false
        }
        0 -> {
          field0 = input.j(descriptor, 0)
          seen = seen or 0x1
        }
        1 -> {
          field1 = input.j(descriptor, 1)
          seen = seen or 0x2
        }
        2 -> {
          field2 = input.q(descriptor, 2)
          seen = seen or 0x4
        }
        3 -> {
          field3 = input.j(descriptor, 3)
          seen = seen or 0x8
        }
        4 -> {
          field4 = input.q(descriptor, 4)
          seen = seen or 0x10
        }
        5 -> {
          field5 = input.j(descriptor, 5)
          seen = seen or 0x20
        }
        6 -> {
          field6 = input.j(descriptor, 6)
          seen = seen or 0x40
        }
        7 -> {
          field7 = input.j(descriptor, 7)
          seen = seen or 0x80
        }
        8 -> {
          field8 = input.w(descriptor, 8, hr5.a, field8) as String?
          seen = seen or 0x100
        }
        9 -> {
          field9 = input.w(descriptor, 9, hr5.a, field9) as String?
          seen = seen or 0x200
        }
        10 -> {
          field10 = input.p(descriptor, 10, lazy[10].value as ds2, field10) as List<String>?
          seen = seen or 0x400
        }
        11 -> {
          field11 = input.p(descriptor, 11, lazy[11].value as ds2, field11) as List<String>?
          seen = seen or 0x800
        }
        12 -> {
          field12 = input.p(descriptor, 12, lazy[12].value as ds2, field12) as List<String>?
          seen = seen or 0x1000
        }
        13 -> {
          field13 = input.p(descriptor, 13, lazy[13].value as ds2, field13) as List<String>?
          seen = seen or 0x2000
        }
        else -> {
          // Any index outside 0 to 13 goes to fl3.d, and the method returns null without reaching
          // input.m.
          fl3.d(index)
          return null
        }
      }
    }
    input.m(descriptor)

    return PluginManifest(
      flags = seen,
      id = field0,
      name = field1,
      version = field2,
      versionName = field3,
      apiLevel = field4,
      entry = field5,
      summary = field6,
      publisher = field7,
      license = field8,
      source = field9,
      capabilities = field10,
      network = field11,
      mediaSources = field12,
      nativeLibraries = field13,
    )
  }

  override fun c(): Array<ds2> {
    val lazy = PluginManifest.lazySerializers
    // The array order must match the descriptor indexes; entries 8 and 9 are wrapped by e10.a,
    // matching the nullable license and source.
    return arrayOf(
      hr5.a,
      hr5.a,
      ai2.a,
      hr5.a,
      ai2.a,
      hr5.a,
      hr5.a,
      hr5.a,
      e10.a(hr5.a),
      e10.a(hr5.a),
      lazy[10].value,
      lazy[11].value,
      lazy[12].value,
      lazy[13].value,
    )
  }

  override fun d(): yb5 = descriptor
}
