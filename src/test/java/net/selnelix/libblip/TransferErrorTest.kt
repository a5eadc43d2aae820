package net.selnelix.libblip

import net.selnelix.libblip.frontend.Transfer
import net.selnelix.libblip.frontend.TransferErr
import net.selnelix.libblip.frontend.TransferErr.Code
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** Transfer.error picks which of the local and the shared error the screens and worker report. */
class TransferErrorTest {
  private fun err(code: Code, retryable: Boolean = false, fromDirector: Boolean = false) =
    TransferErr(code = code, retryable = retryable, from_director = fromDirector)

  private fun transfer(local: TransferErr?, shared: TransferErr?) =
    Transfer(error_local = local, error_shared = shared)

  @Test
  fun onlyOneErrorOrNone() {
    val decline = err(Code.UserDecline)
    assertNull(transfer(null, null).error)
    assertEquals(decline, transfer(null, decline).error)
    assertEquals(decline, transfer(decline, null).error)
  }

  @Test
  fun retryableBeatsNonRetryableAndSpecificBeatsUnknown() {
    val network = err(Code.Network, retryable = true)
    val io = err(Code.Io)
    assertEquals(network, transfer(io, network).error)
    val unknown = err(Code.Unknown, retryable = true)
    assertEquals(network, transfer(unknown, network).error)
    assertEquals(unknown, transfer(unknown, err(Code.Unknown, retryable = true, fromDirector = true)).error)
  }

  @Test
  fun directorWinsAmongFinalErrors() {
    val director = err(Code.UserCancel, fromDirector = true)
    val other = err(Code.Io)
    assertEquals(director, transfer(other, director).error)
    assertEquals(other, transfer(other, err(Code.UserDecline)).error)
  }
}
