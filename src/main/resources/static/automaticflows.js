// Shared by the pages under /automaticflows: posts a form as JSON and shows the answer.

// Every named field of the form, under its name; a checkbox gives true or false.
function formToJson(form) {
	var data = {};
	for (var i = 0; i < form.elements.length; i++) {
		var field = form.elements[i];
		if (field.name) {
			data[field.name] = field.type === "checkbox" ? field.checked : field.value;
		}
	}
	return data;
}

// Posts data as JSON to url, shows the answer's status and description, then hands the answer on.
function postJson(url, data, then) {
	fetch(url, {method: "POST", headers: {"Content-Type": "application/json"}, body: JSON.stringify(data)})
		.then(function (response) { return response.json(); })
		.then(function (answer) {
			document.getElementById("status").textContent = answer.status || "";
			document.getElementById("description").textContent = answer.description || "";
			if (then) {
				then(answer);
			}
		});
	return false;
}

function postForm(form, url, then) {
	return postJson(url, formToJson(form), then);
}

// Shows the page again with what the server now holds.
function reload() {
	location.reload();
}

// Fills a datalist with suggestions.
function suggest(listId, values) {
	var list = document.getElementById(listId);
	values.forEach(function (value) {
		var option = document.createElement("option");
		option.value = value;
		list.appendChild(option);
	});
}

// Opens and closes the sections of a report fragment.
function openCollapsibles() {
	var buttons = document.querySelectorAll(".collapsible, .collapsibleservice");
	buttons.forEach(function (button) {
		button.addEventListener("click", function () {
			var content = this.nextElementSibling;
			content.style.display = content.style.display === "block" ? "none" : "block";
		});
	});
}

// Shows the step that is running, as ExecuteTest sends it to /topic/updateService.
function showRunningStep(elementId) {
	var client = Stomp.over(new SockJS("/automaticflows-websocket"));
	client.debug = null;
	client.connect({}, function () {
		client.subscribe("/topic/updateService", function (message) {
			document.getElementById(elementId).textContent = message.body ? JSON.parse(message.body).name : "";
		});
	});
}
