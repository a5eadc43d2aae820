/*
 * Keeps the app's State in a MutableStateFlow and writes every change to state.dat. UI events come
 * in through dispatch, change the State at once, and launch server calls on an IO scope whose
 * failures are logged. A long-poll loop reads server events, which move transfers through their
 * statuses and start upload or download jobs; these jobs are kept per transfer id in transferJobs
 * so that cancel, remove and sign-out can stop them. The poll loop and every job check the current
 * auth token or transfer status before they write, so late answers do not overwrite newer state.
 */
package net.selnelix.libblip

import bsarchive.Metadata
import java.io.File
import java.io.InputStream
import java.io.OutputStream
import java.net.URLEncoder
import java.time.Instant
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject
import net.selnelix.libblip.event.AbandonSearch
import net.selnelix.libblip.event.BlockUserRequested
import net.selnelix.libblip.event.Event
import net.selnelix.libblip.event.Logout
import net.selnelix.libblip.event.NetworkAvailable
import net.selnelix.libblip.event.NetworkUnavailable
import net.selnelix.libblip.event.NotificationTokenGenerated
import net.selnelix.libblip.event.OnboardingSkipCompanionDeviceSetup
import net.selnelix.libblip.event.OnboardingSkipEnableNotifications
import net.selnelix.libblip.event.OnboardingSkipShareInstructions
import net.selnelix.libblip.event.OnboardingSkipSplash
import net.selnelix.libblip.event.RegistrationRequested
import net.selnelix.libblip.event.RemoveDevice
import net.selnelix.libblip.event.RemoveDeviceThenLogout
import net.selnelix.libblip.event.RemovePeerRequested
import net.selnelix.libblip.event.Search
import net.selnelix.libblip.event.SendRegistrationCodeRequested
import net.selnelix.libblip.event.SetUserAvatar
import net.selnelix.libblip.event.TransferAcceptRequested
import net.selnelix.libblip.event.TransferCancellationRequested
import net.selnelix.libblip.event.TransferCreateRequested
import net.selnelix.libblip.event.TransferDeclineRequested
import net.selnelix.libblip.event.TransferInviteRequested
import net.selnelix.libblip.event.TransferRemoveRequested
import net.selnelix.libblip.event.TransferSetAutoAccept
import net.selnelix.libblip.event.UpdateDevice
import net.selnelix.libblip.event.UpdateUser
import net.selnelix.libblip.frontend.Config
import net.selnelix.libblip.frontend.MessagingStatus
import net.selnelix.libblip.frontend.Onboarding
import net.selnelix.libblip.frontend.Onboarding.Step.Kind
import net.selnelix.libblip.frontend.Search as SearchState
import net.selnelix.libblip.frontend.State
import net.selnelix.libblip.frontend.Transfer
import net.selnelix.libblip.frontend.Transfer.Direction
import net.selnelix.libblip.frontend.Transfer.Status
import net.selnelix.libblip.frontend.TransferErr
import net.selnelix.libblip.frontend.Users
import okio.ByteString
import okio.ByteString.Companion.decodeBase64

/**
 * The app's core: holds the [State] the UI shows, takes the UI's events through [dispatch],
 * keeps the State in <filesDir>/state.dat and talks to the server at [Flavor.serverAddr].
 */
class Core(
  val flavor: Flavor,
  val hardwareInfo: HardwareInfo,
  val userAgent: UserAgent,
) {
  private val stateFile = File(flavor.filesDir, "state.dat")
  /**
   * False holds the poll loop at networkAvailable.first and makes messaging() report NO_NETWORK
   * whatever status is asked for.
   */
  private val networkAvailable = MutableStateFlow(true)
  /**
   * Has to come after networkAvailable, because loadState calls messaging(), which reads that flow
   * while the object is being constructed.
   */
  private val mutableState = MutableStateFlow(loadState())
  val state: StateFlow<State> = mutableState

  /**
   * Runs handle on the caller's thread; anything that talks to the server is launched on scope, so
   * dispatch returns quickly.
   */
  val dispatch: (Event) -> Unit = { event -> handle(event) }

  private val log = logger.withAttrs("Core")
  private val crashFile = File(flavor.filesDir, "core_crash.txt")
  // A failure nothing caught is saved for SentryManager to report at the next start.
  private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO + CoroutineExceptionHandler { _, e ->
    log.error("core failure", "error" to e)
    // runCatching keeps a failed write from throwing out of the exception handler; each failure is
    // appended to the file.
    runCatching { crashFile.appendText(e.stackTraceToString()) }
  })
  /**
   * The token is read from the current State on each request, so requests made after signing in or
   * out use the new token.
   */
  private val server = ServerClient(flavor.serverAddr) { mutableState.value.auth?.token }
  /**
   * Volatile because startPolling replaces it from the dispatching thread and from IO coroutines.
   */
  @Volatile private var pollJob: Job? = null
  /**
   * Holds one job per transfer id so that cancel, remove, the "cancelled" event and stopWork can
   * stop it; it is written from several threads.
   */
  private val transferJobs = ConcurrentHashMap<String, Job>()

  init {
    SentryManager.start(flavor.sentryConfig)
    SentryManager.reportSavedCoreCrash(crashFile.path)
    // Does nothing when the State loaded from state.dat has no auth token.
    startPolling()
  }

  private fun handle(event: Event) {
    log.debug("event", "event" to event::class.simpleName)
    when (event) {
      is OnboardingSkipSplash -> skip(Kind.STEP_SPLASH)
      is OnboardingSkipCompanionDeviceSetup -> skip(Kind.STEP_COMPANION_DEVICE_SETUP)
      is OnboardingSkipEnableNotifications -> skip(Kind.STEP_ENABLE_NOTIFICATIONS)
      is OnboardingSkipShareInstructions -> skip(Kind.STEP_SHARE_INSTRUCTIONS)
      is SendRegistrationCodeRequested -> sendCode(event)
      is RegistrationRequested -> register(event)
      is Logout -> {
        // Polling and the transfer jobs stop before auth is cleared, so that none of them writes
        // into the signed-out State.
        stopWork()
        updateState {
          // messaging(CLOSED) still gives NO_NETWORK while the device is offline.
          it.copy(auth = null, users = null, transfers = mapOf(), searches = mapOf(), messaging = messaging(MessagingStatus.CLOSED))
            .withStep(Kind.STEP_REGISTRATION_EMAIL)
        }
      }
      is RemoveDeviceThenLogout -> {
        // The device id is read before the launch, because signOut replaces the State with a fresh
        // one.
        val did = mutableState.value.auth?.did
        launch("remove this device") {
          try {
            // With a null did, nothing is posted and the device only signs out.
            if (did != null) server.post("/device/remove", "deviceId" to did)
          } finally {
            // finally signs out even when the server call fails; launch then logs that failure.
            signOut()
          }
        }
      }
      is UpdateUser -> {
        // The user itself changes when the server has it (refreshMe).
        updateState { if (it.onboarding?.thisStep?.kind == Kind.STEP_PROFILE) it.withStep(nextStep(Kind.STEP_PROFILE)) else it }
        // The profile step has already moved on by this point, so a failing update is only logged.
        launch("update user") {
          server.post("/user/update", "name" to event.name, "searchableByName" to event.searchableByName)
          refreshMe()
        }
      }
      is SetUserAvatar -> launch("set avatar") {
        val type = contentInfo(event.location).mimeType
        // The file is streamed into the PUT body, and the empty lambda ignores the response body.
        openContent(event.location).use { input -> server.call("PUT", "/user/avatar", type, { input.copyTo(it) }) {} }
        refreshMe()
      }
      is UpdateDevice -> launch("update device") {
        server.post("/device/update", "deviceId" to event.device_id, "name" to event.name)
        refreshMe()
      }
      is RemoveDevice -> launch("remove device") {
        server.post("/device/remove", "deviceId" to event.device_id)
        refreshMe()
      }
      is BlockUserRequested -> launch("block user") {
        server.post("/block", "userId" to event.user_id)
        refreshMe()
      }
      is RemovePeerRequested -> launch("remove peer") {
        // A null peer id makes the event do nothing.
        val peer = event.peer_id ?: return@launch
        // A non-empty deviceId removes that device; an empty one removes the connection with that
        // user.
        if (peer.deviceId.isNotEmpty()) {
          server.post("/device/remove", "deviceId" to peer.deviceId)
        } else {
          server.post("/connection/remove", "userId" to peer.userId)
        }
        refreshMe()
      }
      is Search -> search(event)
      is AbandonSearch -> updateState { it.copy(searches = it.searches - event.id) }
      is NetworkAvailable -> {
        networkAvailable.value = true
        // The worked cases: signed out gives CLOSED, an OPEN connection stays OPEN, and anything
        // else becomes CONNECTING until the poll loop, now let past networkAvailable.first, gets
        // an answer.
        updateState {
          val status = it.messaging?.status
          it.copy(messaging = messaging(
            when {
              it.auth == null -> MessagingStatus.CLOSED
              status == MessagingStatus.OPEN -> MessagingStatus.OPEN
              else -> MessagingStatus.CONNECTING
            }
          ))
        }
      }
      is NetworkUnavailable -> {
        networkAvailable.value = false
        updateState { it.copy(messaging = messaging(MessagingStatus.NO_NETWORK)) }
      }
      is NotificationTokenGenerated -> updateState { it.copy(config = it.configOrDefault.copy(notificationToken = event.token.utf8())) }
      is TransferSetAutoAccept -> updateState { it.copy(config = it.configOrDefault.copy(autoAcceptDisabled = !event.auto_accept)) }
      is TransferCreateRequested -> createTransfer(event)
      is TransferInviteRequested -> event.peer_id?.let { invite(event.transfer_id, it) }
      is TransferAcceptRequested -> accept(event.transfer_id)
      is TransferDeclineRequested -> {
        // The transfer is marked cancelled locally before the server hears of it; a failing
        // decline is only logged.
        updateTransfer(event.transfer_id) { it.copy(status = Status.Cancelled) }
        launch("decline") { server.post("/transfer/decline", "transferId" to event.transfer_id) }
      }
      is TransferCancellationRequested -> cancel(event.transfer_id)
      is TransferRemoveRequested -> remove(event)
      else -> log.error("unhandled event", "event" to event)
    }
  }

  // ---- state ----

  private fun loadState(): State {
    // A missing file is the normal first start and is not logged; only a file that exists but
    // cannot be decoded is logged, and either case falls back to freshState.
    val saved = runCatching { decodeFromFile(State.ADAPTER, stateFile.path) }
      .onFailure { if (stateFile.exists()) logger.error("unreadable state", "error" to it) }
      .getOrNull() ?: return freshState()
    // The connection status, searches and a step's loading belong to the Core that made them.
    return saved.copy(
      messaging = messaging(MessagingStatus.CLOSED),
      searches = mapOf(),
      onboarding = saved.onboarding?.let { it.copy(thisStep = it.thisStep?.copy(loading = false)) },
    )
  }

  private fun freshState() = State(
    onboarding = Onboarding(thisStep = Onboarding.Step(kind = Kind.STEP_SPLASH)),
    messaging = messaging(MessagingStatus.CLOSED),
    config = Config(),
  )

  /** Applies [change] and writes the State to state.dat. */
  private fun updateState(change: (State) -> State) {
    // The update runs first; the write then encodes whatever State is current, which may already
    // include a concurrent change. The lock on stateFile keeps two threads from writing at once.
    mutableState.update(change)
    synchronized(stateFile) {
      stateFile.parentFile?.mkdirs()
      // The State is written to a temporary file and renamed over state.dat, so that a write cut
      // off halfway leaves the old file whole.
      val temporary = File("${stateFile.path}.tmp")
      temporary.writeBytes(State.ADAPTER.encode(mutableState.value))
      temporary.renameTo(stateFile)
    }
  }

  /**
   * An unknown id leaves the State unchanged, so late events for a removed transfer do not bring
   * it back.
   */
  private fun updateTransfer(id: String, change: (Transfer) -> Transfer) = updateState { s ->
    s.transfers[id]?.let { s.copy(transfers = s.transfers + (id to change(it))) } ?: s
  }

  /**
   * Being offline overrides the requested status: OPEN asked for while offline is stored as
   * NO_NETWORK.
   */
  private fun messaging(status: MessagingStatus) =
    State.Messaging(status = if (networkAvailable.value) status else MessagingStatus.NO_NETWORK)

  private fun setMessaging(status: MessagingStatus) = updateState { it.copy(messaging = messaging(status)) }

  /**
   * A State loaded from disk may have no config; the defaults are used until a setting is changed.
   */
  private val State.configOrDefault get() = config ?: Config()

  /**
   * Replaces the whole onboarding with this single step, so loading and error are cleared unless
   * they are passed.
   */
  private fun State.withStep(kind: Kind, loading: Boolean = false, error: String? = null) =
    copy(onboarding = Onboarding(thisStep = Onboarding.Step(kind = kind, loading = loading, error = error)))

  /**
   * CancellationException is rethrown so that cancelling still stops the coroutine; other
   * exceptions are logged and swallowed, so they never reach the scope's crash handler.
   */
  private fun launch(what: String, block: suspend () -> Unit) = scope.launch {
    try {
      block()
    } catch (e: CancellationException) {
      throw e
    } catch (e: Exception) {
      log.error("$what failed", "error" to e)
    }
  }

  // ---- onboarding and sign-in ----

  /** The step after [kind]; the companion-device step is not shown on Android. */
  private fun nextStep(kind: Kind): Kind = OnboardingStepOrder[OnboardingStepOrder.indexOf(kind) + 1]
    .let { if (it == Kind.STEP_COMPANION_DEVICE_SETUP) Kind.STEP_ENABLE_NOTIFICATIONS else it }

  /**
   * Acts only while onboarding is at [from], so a repeated skip event does not move on twice.
   */
  private fun skip(from: Kind) = updateState { if (it.onboarding?.thisStep?.kind == from) it.withStep(nextStep(from)) else it }

  private fun sendCode(event: SendRegistrationCodeRequested) {
    updateState {
      it.copy(registrationStart = State.RegistrationStart(email = event.email))
        .withStep(Kind.STEP_REGISTRATION_EMAIL, loading = true)
    }
    scope.launch {
      // failureOf turns a failed post into the message shown on the email step; null moves on to
      // the code step.
      val error = failureOf { server.post("/registration/code", "email" to event.email, "deviceName" to event.deviceName) }
      updateState {
        if (error == null) it.withStep(Kind.STEP_REGISTRATION_CODE) else it.withStep(Kind.STEP_REGISTRATION_EMAIL, error = error)
      }
    }
  }

  private fun register(event: RegistrationRequested) {
    // The email is the one stored by sendCode; it is empty when no code was requested.
    val email = mutableState.value.registrationStart?.email.orEmpty()
    updateState { it.withStep(Kind.STEP_REGISTRATION_CODE, loading = true) }
    scope.launch {
      val error = failureOf {
        val answer = server.post(
          "/registration/register",
          "email" to email,
          "code" to event.code,
          "deviceIdentifier" to event.deviceIdentifier,
          "deviceName" to event.deviceName,
          "deviceType" to event.deviceType.value,
        )
        // Auth is stored before refreshMe, because refreshMe takes its token from the State and
        // keeps its result only when s.auth.user_id matches.
        val auth = State.Auth(user_id = answer.str("userId"), did = answer.str("deviceId"), email = email, token = answer.str("token"))
        updateState { it.copy(auth = auth) }
        refreshMe()
      }
      updateState {
        // A failure anywhere in the block, including in refreshMe after auth was stored, clears
        // auth and users again.
        if (error == null) it.withStep(Kind.STEP_PROFILE)
        else it.copy(auth = null, users = null).withStep(Kind.STEP_REGISTRATION_CODE, error = error)
      }
      // Polling starts only after success, because startPolling needs a token in the State.
      if (error == null) startPolling()
    }
  }

  /**
   * Gives null when [block] returns, and otherwise the exception's message or, without one, its
   * toString; inline lets [block] update state directly.
   */
  private inline fun failureOf(block: () -> Unit): String? = try {
    block()
    null
  } catch (e: Exception) {
    log.error("server call failed", "error" to e)
    e.message ?: e.toString()
  }

  /** Back to a fresh State at the splash step, as after signing out. */
  private fun signOut() {
    // Jobs are cancelled before the State is replaced, so a running transfer does not keep its
    // entry in transferJobs.
    stopWork()
    updateState { freshState() }
  }

  private fun stopWork() {
    pollJob?.cancel()
    transferJobs.values.forEach { it.cancel() }
    transferJobs.clear()
  }

  // ---- users ----

  /** Reads the current user, its devices and its connections from the server (GET /me). */
  private fun refreshMe() {
    // A blocking request, so refreshMe is only called from coroutines on scope and from the poll
    // loop.
    val me = server.get("/me")
    val did = me.str("deviceId")
    val json = me.obj("user")
    val devices = json.objects("devices").map {
      Device(
        id = it.str("id"),
        name = it.str("name"),
        kind = DeviceKind.fromValue(it.long("kind").toInt()) ?: DeviceKind.GenericDevice,
        isCurrent = it.str("id") == did,
      )
    }
    val user = userOf(json).copy(searchableByName = json.bool("searchableByName"), devices = devices.associateBy { it.id })
    val people = me.objects("connections").map(::userOf)
    // The answer is dropped if a different user, or nobody, is signed in by the time it arrives.
    updateState { s ->
      if (s.auth?.user_id != user.id) return@updateState s
      // The peers of outgoing transfers count as sent to, whatever state those transfers are in.
      val sentTo = s.transfers.values.filter { it.direction == Direction.Outgoing }.mapNotNull { it.peerId?.userId }.toSet()
      // previouslySentTo, once true, stays true even after the transfer that set it is removed,
      // because the old flag is kept.
      val known = people.map { it.copy(previouslySentTo = it.id in sentTo || s.usersOrDefault.byId[it.id]?.previouslySentTo == true) }
      // byId is rebuilt from this answer only, so users added by an invite or by withSentTo are
      // dropped unless the server lists them.
      s.copy(users = Users(byId = (known + user).associateBy { it.id }, currentDevices = mapOf(user.id to did), connections = known.map { it.id }))
    }
  }

  /** A user from the server's summary of it, with its avatar downloaded. */
  private fun userOf(json: JsonObject): User {
    val id = json.str("id")
    return User(id = id, name = json.str("name"), email = json.str("email"), avatar = avatar(id, json.long("avatarVersion")))
  }

  /** Where user [id]'s avatar is kept under filesDir, downloaded once per version; "" when there is none. */
  private fun avatar(id: String, version: Long): String {
    // An avatarVersion of 0 means no avatar, reported as "".
    if (version == 0L) return ""
    // The version is part of the file name, so a new avatar version downloads to a new file and
    // the old one stays on disk.
    val file = File(File(flavor.filesDir, "avatars"), "$id-$version")
    if (!file.exists()) {
      runCatching {
        server.call("GET", "/avatar/${pathSegment(id)}") { input ->
          val bytes = input.readBytes()
          file.parentFile?.mkdirs()
          file.writeBytes(bytes)
        }
      }.onFailure { return "" }
    }
    // The path is relative to filesDir, for example "avatars/u1-3".
    return file.relativeTo(File(flavor.filesDir)).path
  }

  private fun search(event: Search) {
    // A blank query is stored with its default status and results, and no server call is made.
    if (event.query.isBlank()) {
      updateState { it.copy(searches = it.searches + (event.id to SearchState(query = event.query))) }
      return
    }
    updateState { it.copy(searches = it.searches + (event.id to SearchState(query = event.query, status = SearchState.Status.InProgress))) }
    scope.launch {
      val found = runCatching { server.post("/search", "query" to event.query).objects("users").map(::userOf) }
      found.exceptionOrNull()?.let { log.error("search failed", "error" to it) }
      updateState { s ->
        // A search that was changed or abandoned meanwhile keeps its newer state.
        if (s.searches[event.id]?.query != event.query) return@updateState s
        // A failed search is stored as Failed with an empty result list. If the query "ab" is
        // replaced by "abc" under the same id, the answer for "ab" is dropped.
        val status = if (found.isSuccess) SearchState.Status.Done else SearchState.Status.Failed
        s.copy(searches = s.searches + (event.id to SearchState(query = event.query, status = status, results = found.getOrDefault(listOf()))))
      }
    }
  }

  // ---- the event poll ----

  /** Polls the server's events while this device is signed in with the same token. */
  private fun startPolling() {
    // Without a token, there is nothing to poll.
    val token = mutableState.value.auth?.token ?: return
    // The old loop is cancelled so that only one loop polls at a time.
    pollJob?.cancel()
    pollJob = scope.launch {
      // Every new loop starts from 0 and then follows each answer's "last".
      var after = 0L
      // The loop ends once the token changes, by signing out or by registering again.
      while (mutableState.value.auth?.token == token) {
        networkAvailable.first { it }
        val connected = mutableState.value.messaging?.status == MessagingStatus.OPEN
        if (!connected) setMessaging(MessagingStatus.CONNECTING)
        val answer = try {
          // A waiting request is only asked for once the connection is OPEN; before that, and
          // after an error, wait=0 so that the first answer comes back at once.
          server.get("/events?after=$after&wait=${if (connected) 20 else 0}")
        } catch (e: ServerException) {
          // 401: this device was removed.
          if (e.status == 401) {
            // Signs out only if the token is still the one this loop polls with, so a newer
            // sign-in is not undone.
            if (mutableState.value.auth?.token == token) signOut()
            break
          }
          setMessaging(MessagingStatus.CONNECTING)
          // Any other failure, network or server, is retried after 2 seconds while the status
          // shows CONNECTING.
          delay(2000)
          continue
        }
        // Stops here if the loop was cancelled during the request, before any events are applied.
        currentCoroutineContext().ensureActive()
        if (mutableState.value.auth?.token != token) break
        setMessaging(MessagingStatus.OPEN)
        after = answer.long("last")
        for (event in answer.objects("events")) {
          // A failing event is logged and skipped, so the events after it still run.
          try {
            onServerEvent(event)
          } catch (e: Exception) {
            log.error("server event failed", "kind" to event.str("kind"), "error" to e)
          }
        }
      }
    }
  }

  private fun onServerEvent(event: JsonObject) {
    val id = event.str("transferId")
    // The status is read before the when, so each branch checks the transfer as it was when the
    // event arrived.
    val status = mutableState.value.transfers[id]?.status
    when (event.str("kind")) {
      "profile", "connection" -> refreshMe()
      "invite" -> invited(event)
      "accepted" -> if (status == Status.Invited || status == Status.WaitForReceiver) {
        // Only Invited or WaitForReceiver start the upload, so a repeated "accepted" does not
        // start it twice.
        updateTransfer(id) { it.copy(status = Status.ProcessingOutgoing) }
        transferJob(id) { upload(id) }
      }
      "declined" -> updateTransfer(id) {
        // A transfer that is already finished keeps its outcome.
        if (it.isTerminal) it else it.copy(status = Status.Failed, error_shared = TransferErr(code = TransferErr.Code.UserDecline))
      }
      "cancelled" -> {
        val reason = event.str("reason")
        // The reason is matched to a code name, as sent by cancel and transferJob; an unknown
        // reason gives Code.Unknown.
        val code = TransferErr.Code.values().firstOrNull { it.name == reason } ?: TransferErr.Code.Unknown
        // The running job is stopped before the transfer is marked failed, so it does not report
        // further progress.
        transferJobs.remove(id)?.cancel()
        updateTransfer(id) {
          if (it.isTerminal) it else it.copy(status = Status.Failed, error_shared = TransferErr(code = code, message = reason))
        }
      }
      "gone" -> updateTransfer(id) { if (it.isTerminal) it else it.copy(status = Status.Cancelled) }
      "ready" -> if (status == Status.WaitForSender) {
        // Downloads start only after this device accepted, which puts the transfer in
        // WaitForSender.
        updateTransfer(id) { it.copy(status = Status.ProcessingIncoming) }
        transferJob(id) { download(id) }
      }
      "progress" -> updateTransfer(id) { it.copy(progress_completed = maxOf(it.progress_completed, event.long("bytes"))) }
      "complete" -> {
        // Progress is set to the full size, however much was reported before.
        updateTransfer(id) { it.copy(status = Status.Complete, completed_at = Instant.now(), progress_completed = it.sizeBytes) }
        val transfer = mutableState.value.transfers[id]
        if (transfer?.delete_when_done == true) {
          transfer.metadata?.realPaths?.values?.filter { !it.startsWith("content://") }?.forEach { File(it.removePrefix("file://")).delete() }
        }
      }
    }
  }

  // ---- transfers ----

  private fun createTransfer(event: TransferCreateRequested) {
    // Linked maps keep the order of event.paths.
    val items = linkedMapOf<String, Metadata.Item>()
    val realPaths = linkedMapOf<String, String>()
    for (path in event.paths) {
      val content = contentInfo(path)
      // A repeated name gets a counter: two paths named "a.jpg" become "a.jpg" and "a (1).jpg".
      val name = freeName(content.name) { it in items }
      items[name] = Metadata.Item(file_ = Metadata.File(size = content.size, mime_type = content.mimeType))
      realPaths[name] = path
    }
    val metadata = Metadata(realPaths = realPaths, items = items)
    // The metadata file is written before the transfer enters the State.
    writeMetadata(event.transfer_id, metadata)
    val transfer = Transfer(
      id = event.transfer_id,
      peerId = event.peer_id,
      metadata = metadata,
      description = event.description,
      created_at = Instant.now(),
      direction = Direction.Outgoing,
      status = Status.Created,
      delete_when_done = event.delete_when_done,
    )
    updateState { it.copy(transfers = it.transfers + (transfer.id to transfer)) }
    // Without a peer, the transfer stays Created until a TransferInviteRequested names one.
    event.peer_id?.let { invite(transfer.id, it) }
  }

  private fun invite(id: String, peerId: PeerId) {
    val transfer = mutableState.value.transfers[id] ?: return
    // Only a Created transfer can be invited, so a second invite for it does nothing.
    if (transfer.status != Status.Created) return
    val metadata = transfer.metadata ?: Metadata()
    updateState { it.withSentTo(peerId.userId) }
    updateTransfer(id) { it.copy(peerId = peerId, status = Status.Invited) }
    // Runs as a transfer job, so a failing invite fails the transfer and posts a cancel.
    transferJob(id) {
      server.post(
        "/transfer/invite",
        "transferId" to id,
        "toUserId" to peerId.userId,
        "toDeviceId" to peerId.deviceId,
        // Where the files are on this device is not the receiver's business.
        "metadata" to Metadata.ADAPTER.encodeByteString(metadata.copy(realPaths = mapOf())).base64(),
        "fileCount" to metadata.fileNames().size,
      )
      // Moves on only if the transfer is still Invited; an "accepted" event or a cancel that got
      // there first is kept.
      updateTransfer(id) { if (it.status == Status.Invited) it.copy(status = Status.WaitForReceiver) else it }
    }
  }

  /** Marks [userId] as sent to, taking the person from a search when it is not known yet. */
  private fun State.withSentTo(userId: String): State {
    // The signed-in user is never marked as sent to.
    if (userId == auth?.user_id) return this
    val users = usersOrDefault
    // A user unknown here is looked up in the search results; if it is found in neither place, the
    // State is unchanged.
    val user = users.byId[userId] ?: searches.values.flatMap { it.results }.firstOrNull { it.id == userId } ?: return this
    return copy(users = users.copy(
      byId = users.byId + (userId to user.copy(previouslySentTo = true)),
      connections = if (userId in users.connections) users.connections else users.connections + userId,
    ))
  }

  private fun invited(event: JsonObject) {
    val id = event.str("transferId")
    // An invite for an id that is already known is ignored.
    if (id in mutableState.value.transfers) return
    val own = event.bool("fromOwnUser")
    // Absent or invalid base64 decodes as empty bytes, which the ADAPTER reads as a Metadata with
    // default fields.
    val metadata = Metadata.ADAPTER.decode(event.str("metadata").decodeBase64() ?: ByteString.EMPTY)
    val from = userOf(event.obj("fromUser"))
    val transfer = Transfer(
      id = id,
      peerId = PeerId(userId = from.id, deviceId = if (own) event.str("fromDeviceId") else ""),
      metadata = metadata,
      created_at = Instant.now(),
      direction = Direction.Incoming,
      status = Status.Invited,
      from_own_user = own,
    )
    writeMetadata(id, metadata)
    updateState { s ->
      val users = s.usersOrDefault
      // The sender is added only when it comes from another user and is not yet in byId.
      val withSender = if (own || from.id in users.byId) s.users else users.copy(byId = users.byId + (from.id to from))
      s.copy(transfers = s.transfers + (id to transfer), users = withSender)
    }
    // Invites from the user's own devices are accepted at once unless auto-accept is turned off.
    if (own && !mutableState.value.configOrDefault.autoAcceptDisabled) accept(id)
  }

  private fun accept(id: String) {
    // Only an Invited transfer can be accepted.
    if (mutableState.value.transfers[id]?.status != Status.Invited) return
    updateTransfer(id) { it.copy(status = Status.WaitForSender) }
    transferJob(id) { server.post("/transfer/accept", "transferId" to id) }
  }

  private fun cancel(id: String) {
    val transfer = mutableState.value.transfers[id] ?: return
    if (transfer.isTerminal) return
    // Once the transfer is accepted or under way, it is cancelled with UserCancel; before that,
    // for example while Invited, with UserRevokeInvite.
    val accepted = transfer.status in listOf(Status.WaitForSender, Status.ReadyToProcess, Status.ProcessingOutgoing, Status.ProcessingIncoming)
    val code = if (accepted) TransferErr.Code.UserCancel else TransferErr.Code.UserRevokeInvite
    transferJobs.remove(id)?.cancel()
    updateTransfer(id) { it.copy(status = Status.Failed, error_local = TransferErr(code = code)) }
    // A Created transfer was never sent to the server, so there is nothing to cancel there.
    if (transfer.status != Status.Created) {
      launch("cancel") { server.post("/transfer/cancel", "transferId" to id, "reason" to code.name) }
    }
  }

  private fun remove(event: TransferRemoveRequested) {
    val transfer = mutableState.value.transfers[event.transfer_id] ?: return
    // A running transfer is cancelled first, so that the other side hears of it.
    if (transfer.status != Status.Created) cancel(transfer.id)
    // This also stops a job for a transfer that cancel skipped because it had already finished.
    transferJobs.remove(transfer.id)?.cancel()
    updateState { it.copy(transfers = it.transfers - transfer.id) }
    if (event.delete_files) {
      val metadata = transfer.metadata
      if (transfer.direction == Direction.Incoming && metadata != null) {
        // Only incoming transfers have their files deleted, at the paths resolvePath gives for
        // them; the source files of outgoing transfers are left alone.
        metadata.items.keys.mapNotNull { metadata.resolvePath(it) }.forEach { File(it.removePrefix("file://")).delete() }
      }
      metadataFile(transfer.id).delete()
    }
  }

  /** Runs [block] for transfer [id]; a failure fails the transfer here and tells the other side. */
  private fun transferJob(id: String, block: suspend () -> Unit) {
    // The entry stays in the map after the job ends; only cancel, remove, a "cancelled" event and
    // stopWork take it out.
    transferJobs[id] = scope.launch {
      try {
        block()
      } catch (e: CancellationException) {
        throw e
      } catch (e: Exception) {
        log.error("transfer failed", "id" to id, "error" to e)
        val error = transferErr(e)
        // A transfer that finished meanwhile, for example one cancelled by the other side, keeps
        // that outcome.
        updateTransfer(id) { if (it.isTerminal) it else it.copy(status = Status.Failed, error_local = error) }
        // runCatching keeps a failed notice from escaping the job.
        runCatching { server.post("/transfer/cancel", "transferId" to id, "reason" to error.code.name) }
      }
    }
  }

  private fun transferErr(e: Exception): TransferErr {
    val message = e.message.orEmpty()
    return when {
      // Any failure other than a ServerException, such as an IOException reading a file, counts as
      // Io.
      e !is ServerException -> TransferErr(code = TransferErr.Code.Io, message = e.toString())
      // Status 0 is the only case marked retryable, as Network.
      e.status == 0 -> TransferErr(code = TransferErr.Code.Network, retryable = true, message = message)
      e.status == 403 -> TransferErr(code = TransferErr.Code.Blocked, message = message)
      e.status == 404 -> TransferErr(code = TransferErr.Code.NotFound, message = message)
      else -> TransferErr(code = TransferErr.Code.Unknown, message = message)
    }
  }

  /** Uploads each file of outgoing transfer [id], then tells the server they are all there. */
  private suspend fun upload(id: String) {
    val metadata = mutableState.value.transfers[id]?.metadata ?: return
    // The job is handed to copyCounting, whose loop is not suspending, so that a cancel stops the
    // copy between reads.
    val job = currentCoroutineContext().job
    // sent carries over from file to file, so progress is the total for the whole transfer.
    var sent = 0L
    // The index follows fileNames' sorted order, the same order that download uses.
    metadata.fileNames().forEachIndexed { index, name ->
      openContent(metadata.realPaths[name].orEmpty()).use { input ->
        server.call("PUT", "/transfer/${pathSegment(id)}/file/$index", "application/octet-stream", { output ->
          sent = copyCounting(input, output, job, sent) { bytes ->
            updateTransfer(id) { it.copy(progress_completed = maxOf(it.progress_completed, bytes)) }
          }
        }) {}
      }
    }
    // Runs only after every PUT has returned; any failure before it goes to transferJob's handler
    // instead.
    server.post("/transfer/uploaded", "transferId" to id)
  }

  /** Downloads each file of incoming transfer [id] into Downloads (under free names), then completes it. */
  private suspend fun download(id: String) {
    val metadata = mutableState.value.transfers[id]?.metadata ?: return
    val job = currentCoroutineContext().job
    // mkdirs makes sure the Downloads folder exists before files are created in it.
    val downloads = File(PathDecoder.shared.downloads).apply { mkdirs() }
    val realPaths = linkedMapOf<String, String>()
    var received = 0L
    metadata.fileNames().forEachIndexed { index, name ->
      // The name without its folders, made free by creating the file.
      val file = File(downloads, freeName(name.substringAfterLast('/')) { !File(downloads, it).createNewFile() })
      realPaths[name] = "downloads://${file.name}"
      server.call("GET", "/transfer/${pathSegment(id)}/file/$index") { input ->
        file.outputStream().use { output ->
          received = copyCounting(input, output, job, received) { bytes ->
            updateTransfer(id) { it.copy(progress_completed = bytes) }
            // The sender learns of the progress through the server; a failed report is ignored.
            runCatching { server.post("/transfer/progress", "transferId" to id, "bytes" to bytes) }
          }
        }
      }
    }
    val done = metadata.copy(realPaths = realPaths)
    // The metadata with the new paths is written to disk before the server hears the transfer is
    // complete.
    writeMetadata(id, done)
    server.post("/transfer/complete", "transferId" to id)
    updateTransfer(id) { it.copy(metadata = done, status = Status.Complete, completed_at = Instant.now(), progress_completed = received) }
  }

  /** Copies [input] to [output] while [job] is active; [progress] gets the running total (from [start]) now and then and at the end. */
  private fun copyCounting(input: InputStream, output: OutputStream, job: Job, start: Long, progress: (Long) -> Unit): Long {
    // Reads in 64 KiB chunks.
    val buffer = ByteArray(64 * 1024)
    var total = start
    var reportedAt = System.currentTimeMillis()
    while (true) {
      // Throws CancellationException once the job is cancelled, which ends the copy.
      job.ensureActive()
      val n = input.read(buffer)
      if (n < 0) break
      output.write(buffer, 0, n)
      total += n
      // Reports at most once every 300 ms, plus once more at the end: a file copied in 100 ms gets
      // only the final report.
      if (System.currentTimeMillis() - reportedAt >= 300) {
        reportedAt = System.currentTimeMillis()
        progress(total)
      }
    }
    progress(total)
    return total
  }

  /**
   * The file is filesDir/TransferMetadata/<id>.pb.
   */
  private fun metadataFile(id: String) = File(File(flavor.filesDir, "TransferMetadata"), "$id.pb")

  private fun writeMetadata(id: String, metadata: Metadata) =
    metadataFile(id).apply { parentFile?.mkdirs() }.writeBytes(Metadata.ADAPTER.encode(metadata))

  /** The files of the archive in the order of their index on the server. */
  private fun Metadata.fileNames() = items.filterValues { it.file_ != null }.keys.sorted()

  /**
   * URLEncoder does form encoding, where a space becomes "+"; a literal "+" is already "%2B", so
   * the replace only turns spaces into %20, and "a b" becomes "a%20b".
   */
  private fun pathSegment(s: String) = URLEncoder.encode(s, "UTF-8").replace("+", "%20")
}
