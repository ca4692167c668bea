// Stand-in for the selmemex consent SDK's vendor-notify marker (the SDK core is not in the
// project). It declares nothing: its host's notify functions are its own (they carry no override).
package com.selmemex.mobilesdk.screen

interface VendorNotifyListener
