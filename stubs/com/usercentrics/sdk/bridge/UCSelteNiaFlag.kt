// Stand-in for the consent SDK's class: its presence on the class path marks the predefined UI.
package com.usercentrics.sdk.bridge

class UCSelteNiaFlag
