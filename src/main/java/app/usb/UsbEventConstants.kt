package app.usb

/**
 * UsbEventConstants
 */
object UsbEventConstants {
    /**
     * vendor id
     */
    const val vendorId: Int = 0x302

    /**
     * product id
     */
    const val productId: Int = 0x483

    /**
     * usb event action
     */
    const val usbEventAction: String = "nolo_usb_event"

    /**
     * attachedState: Int = 1
     */
    const val attachedState: Int = 1

    /**
     * detachedState: Int = 2
     */
    const val detachedState: Int = 2

    /**
     * invalidValue: Int = -1
     */
    const val invalidValue: Int = -1
}
